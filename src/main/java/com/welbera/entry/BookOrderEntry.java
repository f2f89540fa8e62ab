/*
 * Serializable order line whose prices, count and times are all plain strings, so any arithmetic
 * or date handling needs parsing first.
 */
package com.welbera.entry;

import java.io.Serializable;

public class BookOrderEntry implements Serializable {
	/**
	 * Serialization accepts this field at any access level, as long as it is static final long.
	 */
	public static final long serialVersionUID=1L;
	/**
	 * 商品id
	 */
	public String cpid;
	/**
	 * 商品名称
	 */
	public String name;
	/***
	 * 商品图片
	 */
	public String cppicture;
	/**
	 * 商品市场价格
	 */
	public String marketPrice;
	/**
	 * 商品单价
	 */
	public String unitPrice;
	/**
	 * 商品总价
	 */
	public String totalPrice;
	
	/**
	 * 商品数量
	 */
	public String preCount;
	
	/**
	 * 停止时间
	 */
	public String stopTime;
	
	/**
	 * 订单状态
	 */
	public String orderStatus;
	/**
	 * 送货方式
	 */
	public String pname;
	/**
	 * 订单时间
	 */
	public String ordertime;
	/**
	 * 订单id
	 */
	public String ccpo;
}
