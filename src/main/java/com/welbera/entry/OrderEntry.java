/*
 * Serializable order summary whose line items are kept in a list of inner OrderItem records, each
 * with a name, unit price and count.
 */
package com.welbera.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderEntry implements Serializable {
	public String orderID;
	public String shopID;
	public String shopName;
	public String shopImg;
	public String addtime;
	public double price;
	public String payMoney;
	public String payStatusName;
	public String statusName;
	public String status;
	public String Name;
	public double sendPirce;
	public String youhuiMoney;
	/**
	 * Starts false for every new order.
	 */
	public boolean pingjia = false;

	/**
	 * Created empty up front, so callers can add items without a null check.
	 */
	public List<OrderItem> orderitem = new ArrayList<OrderItem>();

	public class OrderItem implements Serializable {
		public String name;
		public double price;
		public int count;
	}
}
