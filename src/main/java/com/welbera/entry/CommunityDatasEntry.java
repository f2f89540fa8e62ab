/*
 * Serializable compound-application row: a status code and its text, plus the compound's address,
 * id and name.
 */
package com.welbera.entry;

import java.io.Serializable;

public class CommunityDatasEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 申请抢单状态值:0:待审核（无抢单权限） 1:审核通过（有抢单权限） 2审核不通过（无抢单权限）
	 */
	private int sqStatus;
	/** 申请抢单状态描述 */
	private String sqStatusName;
	/** 小区地址 */
	private String xqAddress;
	/** 小区唯一id */
	private String xqid;
	/** 小区名称 */
	private String xqname;

	/**
	 * Returns the raw int, and nothing keeps it within 0 to 2. An unset field reads 0, which the
	 * field comment lists as pending review.
	 */
	public int getSqStatus() {
		return sqStatus;
	}

	public void setSqStatus(int sqStatus) {
		this.sqStatus = sqStatus;
	}

	public String getSqStatusName() {
		return sqStatusName;
	}

	public void setSqStatusName(String sqStatusName) {
		this.sqStatusName = sqStatusName;
	}

	public String getXqAddress() {
		return xqAddress;
	}

	public void setXqAddress(String xqAddress) {
		this.xqAddress = xqAddress;
	}

	public String getXqid() {
		return xqid;
	}

	public void setXqid(String xqid) {
		this.xqid = xqid;
	}

	public String getXqname() {
		return xqname;
	}

	public void setXqname(String xqname) {
		this.xqname = xqname;
	}

}
