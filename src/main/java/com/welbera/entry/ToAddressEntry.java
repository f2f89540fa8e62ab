/*
 * Holds pyName, xqAddress, xqId and xqName as strings, null until set. It is Serializable with a
 * fixed serialVersionUID, so it can travel between screens in an Intent.
 */
package com.welbera.entry;

import java.io.Serializable;

/**
 * A compound that an auto-grab rule can deliver to.
 */
public class ToAddressEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pyName;
	private String xqAddress;
	private String xqId;
	private String xqName;

	public String getPyName() {
		return pyName;
	}

	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	public String getXqAddress() {
		return xqAddress;
	}

	public void setXqAddress(String xqAddress) {
		this.xqAddress = xqAddress;
	}

	public String getXqId() {
		return xqId;
	}

	public void setXqId(String xqId) {
		this.xqId = xqId;
	}

	public String getXqName() {
		return xqName;
	}

	public void setXqName(String xqName) {
		this.xqName = xqName;
	}
}
