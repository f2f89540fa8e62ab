/*
 * Order record for the manager side, not Serializable: amounts, times, sender, locations, customer
 * details, goods lines and status as public fields.
 */
package com.welbera.entry;

import java.util.List;

public class ManagerOrderEntry {
	public String orderId;
	/**
	 * Defaults to false until assigned.
	 */
	public boolean have_kuaiDiYuan;
	public String orderAmount;
	public String payAmount;
	public String youhuiMoney;
	public String sendFee;
	public String orderTime;
	public String senderName;
	public String xqLocation;
	public String didLocation;
	public String telphone;
	public String memberPhone;
	public String memberID;
	public String name;
	public String sex;
	public String address;
	public String typeName;
	public List<GoodsInfoEntry> goodsInfo;
	public String number;
	public String statusName;
	
	
	/**
	 * Only goodsInfo has accessors; the public field can also be read or replaced directly.
	 */
	public List<GoodsInfoEntry> getGoodsInfo() {
		return goodsInfo;
	}
	public void setGoodsInfo(List<GoodsInfoEntry> goodsInfo) {
		this.goodsInfo = goodsInfo;
	}
	

}
