/*
 * Serializable coupon record: flat string fields describe one coupon, and the nested
 * GetCouponsEntry in getDatas is reachable both directly and through the accessor pair below.
 */
package com.welbera.entry;

import java.io.Serializable;

public class MyCouponsEntry implements Serializable{

	public GetCouponsEntry getDatas;
	public String yhName;
	public String endTime;
	public String startTime;
	public String expiredDay;
	public String startMoney;
	public String ysMoney;
	public String yhCode;
	public String isExpired;
	public String ysTypeName;
	public String businessName;
	/**
	 * @return
	 * 已领取优惠券的信息和已有金额
	 */
	public GetCouponsEntry getGetDatas() {
		return getDatas;
	}
	/**
	 * @param 设置
	 * 已领取优惠券的信息和已有金额
	 */
	public void setGetDatas(GetCouponsEntry getdatas) {
		getDatas = getdatas;
	}
}
