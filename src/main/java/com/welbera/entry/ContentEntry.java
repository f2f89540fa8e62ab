package com.welbera.entry;

import java.io.Serializable;

/**
 * Order detail row; count and id are ints, but totalPrice stays a string.
 */
public class ContentEntry implements Serializable{
	public int id;
	public String title;
	public String expressId;//预约或者团购  运费费用号码   对应于详情里面的列表id
	public String orderId;//订单号码   对应于详情里面的列表id
	public String runwaterId;//流水号
	public String businessAddress;//商户地址
	public String goalAddress;//住户地址  对应于住房地址
	public String consignee;//收货人
	public String phone;//电话号码
	public int count;//团购的数量
	public String totalPrice;//团购的总价格
	public String msg;//备注
	public String isSendedName;//配送方式
}
