/*
 * Serializable result holder of a code, a CaptureDatasEntry list and a message, built either empty
 * or with all three at once.
 */
package com.welbera.entry;

import java.io.Serializable;
import java.util.List;

public class CaptureEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private List<CaptureDatasEntry> CaptureDatas;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<CaptureDatasEntry> getCaptureDatas() {
		return CaptureDatas;
	}

	public void setCaptureDatas(List<CaptureDatasEntry> captureDatas) {
		CaptureDatas = captureDatas;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Assigns the three values exactly as given; a null list or code is stored unchanged.
	 */
	public CaptureEntry(String code, List<CaptureDatasEntry> captureDatas,
			String message) {
		super();
		this.code = code;
		CaptureDatas = captureDatas;
		this.message = message;
	}

	public CaptureEntry() {
		super();
	}

	/**
	 * Concatenation turns null fields into the text null and prints the list through its own
	 * toString.
	 */
	@Override
	public String toString() {
		return "CaptureEntry [code=" + code + ", CaptureDatas=" + CaptureDatas
				+ ", message=" + message + "]";
	}

}
