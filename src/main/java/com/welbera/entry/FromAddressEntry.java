/*
 * Holds four strings, DID, companyAddress, shopName and userName, with getters and setters; all
 * are null until set.
 */
package com.welbera.entry;

/**
 * A shop that an auto-grab rule can start from.
 */
public class FromAddressEntry {
	/**
	 * The upper-case DID keeps that spelling in its accessors, getDID and setDID.
	 */
	private String DID;
	private String companyAddress;
	private String shopName;
	private String userName;

	public String getDID() {
		return DID;
	}

	public void setDID(String DID) {
		this.DID = DID;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
