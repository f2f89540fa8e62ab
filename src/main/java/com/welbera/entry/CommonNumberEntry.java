/*
 * Has setters only: the message, the success string and the list of CommonNumberDatas can be
 * filled in but not read through this class.
 */
package com.welbera.entry;

import java.util.List;

/**
 * A community phone-number list reply.
 */
public class CommonNumberEntry {
	private String message;
	private String success;
	private List<CommonNumberDatas> detailDatas;

	public void setMessage(String message) { this.message = message; }
	public void setSuccess(String success) { this.success = success; }
	public void setDetailDatas(List<CommonNumberDatas> detailDatas) { this.detailDatas = detailDatas; }
}
