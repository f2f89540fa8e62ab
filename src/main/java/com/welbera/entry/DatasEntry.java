/*
 * Serializable order-detail row holding sex, merchant and home addresses, consignee, phone, order
 * and express ids, delivery mode and total price. Each is a private string behind a plain getter
 * and setter.
 */
package com.welbera.entry;

import java.io.Serializable;

public class DatasEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 1先生，2女士
	 */
	private String sex;

	/**
	 * Returns the code string, "1" or "2" per the field comment; nothing here rejects other values
	 * or converts the code to a word.
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * 商户地址
	 */
	private String businessAddress;
	/**
	 * 收货人
	 */
	private String consignee;
	/**
	 * 订单号id
	 */
	private String expressId;
	/**
	 * 住房地址
	 */
	private String goalAddress;
	/**
	 * 配送方式
	 */
	private String isSendedName;
	/**
	 * 运费费用号码
	 */
	private String orderId;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 总价格
	 */
	private String totalPrice;

	/**
	 * Getters return the stored reference directly, and no default is substituted for null.
	 */
	public String getBusinessAddress() {
		return businessAddress;
	}

	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getExpressId() {
		return expressId;
	}

	public void setExpressId(String expressId) {
		this.expressId = expressId;
	}

	public String getGoalAddress() {
		return goalAddress;
	}

	public void setGoalAddress(String goalAddress) {
		this.goalAddress = goalAddress;
	}

	public String getIsSendedName() {
		return isSendedName;
	}

	public void setIsSendedName(String isSendedName) {
		this.isSendedName = isSendedName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The total is text, so summing it needs parsing; it stays null until setTotalPrice runs.
	 */
	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
