/*
 * Serializable property-fee record of fees, area, period dates and payer details, all kept as
 * public strings.
 */
package com.welbera.entry;

import java.io.Serializable;

public class EstateLiShiEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 水电费
	 */
	public String realFee;

	/**
	 * 用户名
	 */
	public String userName;

	/**
	 * 物管费
	 */
	public String wyFee;

	public String rubbishFee;
	public String safeFee;
	public String cleaningFee;
	/**
	 * 面积
	 */
	public String area;

	public String startDate;
	public String endDate;
	/**
	 * getPayCompany is a String field, not a method.
	 */
	public String getPayCompany;
	public String payerName;
}
