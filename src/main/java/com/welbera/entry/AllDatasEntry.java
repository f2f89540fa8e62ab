/*
 * Carries one order's addresses, consignee, ids, phone, status and price as plain strings. Being
 * Serializable, it can travel in an Intent extra to the next screen.
 */
package com.welbera.entry;

import java.io.Serializable;

/**
 * One delivery order of the all-orders list, passed to the detail screen.
 */
public class AllDatasEntry implements Serializable {
	/**
	 * Kept fixed so the serialized form stays readable across builds as long as the fields change
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String businessAddress;
	private String consignee;
	private String expressId;
	private String goalAddress;
	private String orderId;
	private String phone;
	/**
	 * sendStatus and sendStatusName are stored separately; nothing here keeps the two consistent.
	 */
	private String sendStatus;
	private String sendStatusName;
	/**
	 * Held as the reply's text; nothing here parses it or formats it as a number.
	 */
	private String totalPrice;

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

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getSendStatusName() {
		return sendStatusName;
	}

	public void setSendStatusName(String sendStatusName) {
		this.sendStatusName = sendStatusName;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
