/*
 * Serializable pairing of a property company and a residential compound, each held as a branch
 * code and a name.
 */
package com.welbera.entry;

import java.io.Serializable;

public class AreaEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 物业公司id
	 */
	public String wyBranchcode;
	/**
	 * 物业公司名称
	 */
	public String wyName;
	/**
	 * 小区Id
	 */
	public String xqBranchcode;
	/**
	 * 小区名称
	 */
	public String xqname;

	/**
	 * The fields are public, so these accessors and direct field access touch the same value;
	 * neither path validates or trims input.
	 */
	public String getWyBranchcode() {
		return wyBranchcode;
	}

	public void setWyBranchcode(String wyBranchcode) {
		this.wyBranchcode = wyBranchcode;
	}

	public String getWyName() {
		return wyName;
	}

	public void setWyName(String wyName) {
		this.wyName = wyName;
	}

	public String getXqBranchcode() {
		return xqBranchcode;
	}

	public void setXqBranchcode(String xqBranchcode) {
		this.xqBranchcode = xqBranchcode;
	}

	public String getXqname() {
		return xqname;
	}

	public void setXqname(String xqname) {
		this.xqname = xqname;
	}
}
