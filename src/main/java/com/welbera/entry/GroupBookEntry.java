/*
 * Serializable group-buy product: id, name, picture, description, market and group prices,
 * participant count, limit and a boxed Long deadline. Each value is a private field behind a plain
 * accessor; only the deadline is numeric, and the rest are strings.
 */
package com.welbera.entry;

import java.io.Serializable;

public class GroupBookEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 团购商的id
	 */
	private String cpid;
	/**
	 * 团购商品的名字
	 */
	private String cpname;
	/**
	 * 团购图片
	 */
	private String cppicture;
	/**
	 * 团购商品的描述
	 */
	private String detailsDes;
	/***
	 * 团购商品的市场价
	 */
	private String marketPrice;
	/**
	 * 参加团购的人数
	 */
	private String nowCount;
	/***
	 * 团购截止时间
	 */
	private Long stopTime;
	/**
	 * 限量
	 */
	private String topLimit;
	
	/**
	 * 团购商品的团购价格
	 */
	private String unitPirce;

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getCpname() {
		return cpname;
	}

	public void setCpname(String cpname) {
		this.cpname = cpname;
	}

	public String getCppicture() {
		return cppicture;
	}

	public void setCppicture(String cppicture) {
		this.cppicture = cppicture;
	}

	public String getDetailsDes() {
		return detailsDes;
	}

	public void setDetailsDes(String detailsDes) {
		this.detailsDes = detailsDes;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	/**
	 * The participant count is a string, so comparing it with topLimit needs both parsed first.
	 */
	public String getNowCount() {
		return nowCount;
	}

	public void setNowCount(String nowCount) {
		this.nowCount = nowCount;
	}

	/**
	 * Returns a Long that is null until set; unboxing it into a long at that point throws
	 * NullPointerException.
	 */
	public Long getStopTime() {
		return stopTime;
	}

	public void setStopTime(Long stopTime) {
		this.stopTime = stopTime;
	}

	public String getTopLimit() {
		return topLimit;
	}

	public void setTopLimit(String topLimit) {
		this.topLimit = topLimit;
	}

	public String getUnitPirce() {
		return unitPirce;
	}

	public void setUnitPirce(String unitPirce) {
		this.unitPirce = unitPirce;
	}

}
