/*
 * Serializable order form recording who ordered, what, how many, at what price, between which
 * places, and in what state. It can be built empty and filled through the setters, or filled at
 * once by the eight-argument constructor; toString then prints every field.
 */
package com.welbera.entry;

import java.io.Serializable;

public class OrderFormEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderName;
	private String orderPhone;
	private String orderType;
	private int orderCount;
	private double orderPrice;
	private String orderFromPlace;
	private String orderToPlace;
	private String orderState;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderFromPlace() {
		return orderFromPlace;
	}

	public void setOrderFromPlace(String orderFromPlace) {
		this.orderFromPlace = orderFromPlace;
	}

	public String getOrderToPlace() {
		return orderToPlace;
	}

	public void setOrderToPlace(String orderToPlace) {
		this.orderToPlace = orderToPlace;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	/**
	 * Leaves the strings null and orderCount and orderPrice at zero until the setters run.
	 */
	public OrderFormEntry() {}
	
	/**
	 * Copies the eight arguments, in the order given, into the fields of the same names, so
	 * swapping two String arguments at a call site still compiles but stores them in the wrong
	 * fields.
	 */
	public OrderFormEntry(String orderName, String orderPhone,
			String orderType, int orderCount, double orderPrice,
			String orderFromPlace, String orderToPlace, String orderState) {
		this.orderName = orderName;
		this.orderPhone = orderPhone;
		this.orderType = orderType;
		this.orderCount = orderCount;
		this.orderPrice = orderPrice;
		this.orderFromPlace = orderFromPlace;
		this.orderToPlace = orderToPlace;
		this.orderState = orderState;
	}

	/**
	 * Prints the class name, then each field as name=value in declaration order; a null field
	 * prints as null, and an orderCount of 2 shows as orderCount=2.
	 */
	@Override
	public String toString() {
		return "OrderFormEntry [orderName=" + orderName + ", orderPhone="
				+ orderPhone + ", orderType=" + orderType + ", orderCount="
				+ orderCount + ", orderPrice=" + orderPrice
				+ ", orderFromPlace=" + orderFromPlace + ", orderToPlace="
				+ orderToPlace + ", orderState=" + orderState + "]";
	}
	
	
}
