/*
 * Holds a reply's code, message and list of FromAddressEntry shops. The fields stay null until
 * their setters run, so an empty or failed reply can leave addressDatas null.
 */
package com.welbera.entry;

import java.util.List;

/**
 * Reply wrapper for the shops an auto-grab rule can start from.
 */
public class AddFromAddressEntry {
	private String code;
	private String message;
	private List<FromAddressEntry> addressDatas;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<FromAddressEntry> getAddressDatas() {
		return addressDatas;
	}

	public void setAddressDatas(List<FromAddressEntry> addressDatas) {
		this.addressDatas = addressDatas;
	}
}
