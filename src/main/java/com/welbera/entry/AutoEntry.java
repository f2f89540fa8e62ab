/*
 * Serializable bean of six string fields (an id, did, a shop name, a status, and a compound name
 * and id), with a plain getter and setter for each.
 */
package com.welbera.entry;

import java.io.Serializable;

public class AutoEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String autoID;
	private String did;
	private String shopName;
	private String status;
	private String xqName;
	private String xqid;
	
	public String getAutoID() {
		return autoID;
	}
	public void setAutoID(String autoID) {
		this.autoID = autoID;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	/**
	 * Status is returned as raw text; nothing here maps it to fixed values or rejects unknown
	 * ones.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getXqName() {
		return xqName;
	}
	public void setXqName(String xqName) {
		this.xqName = xqName;
	}
	public String getXqid() {
		return xqid;
	}
	public void setXqid(String xqid) {
		this.xqid = xqid;
	}
}
