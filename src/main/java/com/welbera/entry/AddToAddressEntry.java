/*
 * Serializable result holder with a status code string, a ToAddressEntry list and a message,
 * reached through unchecked getters and setters.
 */
package com.welbera.entry;

import java.io.Serializable;
import java.util.List;

public class AddToAddressEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 状态值成功为1 失败为0
	 */
	private String code;
	private List<ToAddressEntry> addressDatas;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<ToAddressEntry> getAddressDatas() {
		return addressDatas;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getAddressDatas.
	 */
	public void setAddressDatas(List<ToAddressEntry> addressDatas) {
		this.addressDatas = addressDatas;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
