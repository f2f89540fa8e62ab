/*
 * Serializable detailed address holding compound id, branch code, building, unit and room number.
 * Its public fields are also reachable through getters and setters.
 */
package com.welbera.entry;

import java.io.Serializable;

/**
 * 综合实变看的详细地址
 */
public class DetailAddressEntry implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * 小区id
	 */
	public String xhid;
	public String builde;//住宅楼:如15号楼
	public String UnitNo;//单元楼:如3单元
	public String xqBranchcode;
	public String houseNo;//房号:如101
	public String getXhid() {
		return xhid;
	}
	public void setXhid(String xhid) {
		this.xhid = xhid;
	}
	public String getXqBranchcode() {
		return xqBranchcode;
	}
	public void setXqBranchcode(String xqBranchcode) {
		this.xqBranchcode = xqBranchcode;
	}
	public String getBuilde() {
		return builde;
	}
	public void setBuilde(String builde) {
		this.builde = builde;
	}
	public String getUnitNo() {
		return UnitNo;
	}
	/**
	 * Java names are case-sensitive, so the parameter unitNo and the field UnitNo are distinct,
	 * and the assignment writes the field.
	 */
	public void setUnitNo(String unitNo) {
		this.UnitNo = unitNo;
	}
	public String getHouseNo() {
		return houseNo;
	}
	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}

}
