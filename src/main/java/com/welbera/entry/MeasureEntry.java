/*
 * Holds one pricing category with its measuring-method id and name, all as serializable strings
 * that are filled and read only through the getter and setter pairs below.
 */
package com.welbera.entry;

import java.io.Serializable;

public class MeasureEntry implements Serializable{
	/**
	 * Pinned so serialized copies stay readable while the fields stay the same; change it only
	 * when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String cbtype;
	private String cbtypeName;
	private String ctid;
	private String unit;

	/**
	 * 计价类别
	 * @return
	 */
	public String getCbtype() {
		return cbtype;
	}

	/**
	 * 计价类别
	 */
	public void setCbtype(String cbtype) {
		this.cbtype = cbtype;
	}
	/**
	 * 计价类别名称
	 * @return
	 */
	public String getCbtypeName() {
		return cbtypeName;
	}

	/**
	 * 计价类别名称
	 */
	public void setCbtypeName(String cbtypeName) {
		this.cbtypeName = cbtypeName;
	}
	/**
	 * 计量方式ID 
	 * @return
	 */
	public String getCtid() {
		return ctid;
	}

	/**
	 * 计量方式ID
	 */
	public void setCtid(String ctid) {
		this.ctid = ctid;
	}
	/**
	 * 计量方式名称
	 * @return
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * 计量方式名称
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
