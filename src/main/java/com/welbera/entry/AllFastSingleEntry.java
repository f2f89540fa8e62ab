/*
 * Holds a reply's code, message and list of AllDatasEntry orders. Every field is null until set,
 * so readers must check list before iterating.
 */
package com.welbera.entry;

import java.util.List;

/**
 * Reply wrapper for the list of all delivery orders.
 */
public class AllFastSingleEntry {
	private String code;
	private String message;
	private List<AllDatasEntry> list;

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

	public List<AllDatasEntry> getList() {
		return list;
	}

	public void setList(List<AllDatasEntry> list) {
		this.list = list;
	}
}
