/*
 * Serializable shopping-cart line; the spec id and name default to empty strings, and the
 * serialization version is pinned by the long constant below.
 */
package com.welbera.entry;

import java.io.Serializable;

public class ShopCarEntry implements Serializable{
	public String name;
	public double price;
	public String unit;
	public double unitprice;
	public int id;
	public int pid;
	public int count;
	public String goodsRuleId ="";
	public String  goodsRuleName = "";
	public String guige;
	private static final long serialVersionUID = -7060210544600464481L;
	
	
}
