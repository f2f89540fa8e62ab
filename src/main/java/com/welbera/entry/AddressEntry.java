package com.welbera.entry;

import java.io.Serializable;

/**
 * Shipping address record; isDefault is kept as a string, not a boolean.
 */
public class AddressEntry  implements Serializable{
	public String ID;//收货地址ID
	public String memberID;
	public String sex;
	public String name;//收货人
	public String phone;//电话
	public String xqName;//小区名称
	public String address;//详细地址
	public String isDefault;//是否默认
}
