/*
 * One goods line of name, price, total and count, all strings.
 */
package com.welbera.entry;

public class GoodsInfoEntry {
	public String goodsName;
	public String price;
	public String totalPrice;
	public String count;
}
