/*
 * Serializable coupon offer with a claim window, threshold, scope, name, face value and picture,
 * all strings except the int claimed flag haveGeted. Every accessor reads or writes its field
 * directly with no parsing or checks, so the caller must turn the money and time texts into
 * numbers or dates.
 */
package com.welbera.entry;

import java.io.Serializable;

public class CouponsEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 优惠券可以领取时间-结束时间
	 */
	private String endTime;
	/**
	 * 是否已领取
	 */
	private int haveGeted;
	/**
	 * 优惠券Id
	 */
	private String pcid;
	/**
	 * 优惠卷图片
	 */
	private String photo;
	/**
	 * 订单成交金额达到多少可以使用
	 */
	private String startMoney;
	/**
	 * 优惠券可以领取时间-开始时间
	 */
	private String startTime;
	/**
	 * 适应范围
	 */
	private String userScope;
	/**
	 * 优惠卷名字
	 */
	private String yhName;
	/**
	 * 优惠卷的面值
	 */
	private String ysMoney;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * An int rather than a boolean; it reads 0 when never set.
	 */
	public int getHaveGeted() {
		return haveGeted;
	}

	public void setHaveGeted(int haveGeted) {
		this.haveGeted = haveGeted;
	}

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Kept as text, so comparing it with an order total needs parsing first, and a malformed value
	 * fails only at that point.
	 */
	public String getStartMoney() {
		return startMoney;
	}

	public void setStartMoney(String startMoney) {
		this.startMoney = startMoney;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getUserScope() {
		return userScope;
	}

	public void setUserScope(String userScope) {
		this.userScope = userScope;
	}

	public String getYhName() {
		return yhName;
	}

	public void setYhName(String yhName) {
		this.yhName = yhName;
	}

	public String getYsMoney() {
		return ysMoney;
	}

	public void setYsMoney(String ysMoney) {
		this.ysMoney = ysMoney;
	}

}
