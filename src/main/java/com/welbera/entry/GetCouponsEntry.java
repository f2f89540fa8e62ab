/*
 * Serializable coupon data: merchant and goods ids, start price, picture, and an int face value
 * yhLevel.
 */
package com.welbera.entry;

import java.io.Serializable;

public class GetCouponsEntry implements Serializable {
	/**
	 * 商户编号
	 */
	public String did;
	/**
	 * 起送价格
	 */
	public String startSendPrice;

	/**
	 * 优惠券面值
	 */
	public int yhLevel;
	/**
	 * 卖家编号
	 */
	public String goodsId;
	
	
	public String pic;
	
}
