/*
 * Holds a reply's code, message and list of DatasEntry jobs. Every field is null until set, so an
 * absent list stays null rather than empty.
 */
package com.welbera.entry;

import java.util.List;

/**
 * Reply wrapper for a list of delivery jobs.
 */
public class MyFastSingleEntry {
	private String code;
	private String message;
	private List<DatasEntry> datas;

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

	public List<DatasEntry> getDatas() {
		return datas;
	}

	public void setDatas(List<DatasEntry> datas) {
		this.datas = datas;
	}
}
