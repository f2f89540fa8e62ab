/*
 * Serializable coupon option whose amount ysMoney is a double while the other figures stay
 * strings. isFlag starts false and marks whether the option has been selected.
 */
package com.welbera.entry;

import java.io.Serializable;

public class ChooseEntry implements Serializable {
	/**
	 * 优惠劵id
	 */
	public String yhCode;

	/**
	 * 优惠劵名称
	 */
	public String yhName;

	/**
	 * 优惠劵金额
	 */
	public double ysMoney;
	/**
	 * 开始日期
	 */
	public String startTime;
	/***
	 * 截止日期
	 */
	public String endTime;
	/**
	 * 优惠劵类型
	 */
	public String ysTypeName;

	/**
	 * 起始金额
	 */
	public String startMoney;

	/**
	 * 商户名称
	 */
	public String businessName;

	/**
	 * 是否过期
	 */
	public String isExpired;

	/**
	 * 是否过期时间
	 */
	public String expiredDay;
	
	/**
	 * 是选中过
	 */
	public boolean isFlag=false;
}
