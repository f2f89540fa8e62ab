/*
 * Serializable query result: a string code, a list of CommunityDatasEntry rows and a message.
 */
package com.welbera.entry;

import java.io.Serializable;
import java.util.List;

public class CommunityEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * == 1查询成功 0查询失败
	 */
	private String code;

	private List<CommunityDatasEntry> listDatas;
	private String message;

	/**
	 * The code is a string, so a success check compares against "1", not the number 1.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<CommunityDatasEntry> getListDatas() {
		return listDatas;
	}

	public void setListDatas(List<CommunityDatasEntry> listDatas) {
		this.listDatas = listDatas;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
