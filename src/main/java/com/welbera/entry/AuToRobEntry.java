/*
 * Serializable response holder with a string status code, a list of AutoEntry records and a status
 * message, all set and read without checks.
 */
package com.welbera.entry;

import java.io.Serializable;
import java.util.List;

public class AuToRobEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;// 状态值成功为1 失败为0
	/**
	 * Stays null until setAutoDatas is called.
	 */
	private List<AutoEntry> autoDatas;
	private String message;// 状态值描述

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<AutoEntry> getAutoDatas() {
		return autoDatas;
	}

	public void setAutoDatas(List<AutoEntry> autoDatas) {
		this.autoDatas = autoDatas;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
