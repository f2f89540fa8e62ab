/*
 * datas starts as an empty list, so getDatas() returns null only after setDatas(null). success and
 * message can only be written.
 */
package com.welbera.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A category list reply: success, message and the categories (empty until set).
 */
public class RepairListEntry {
	private String success;
	private String message;
	private List<RepairDatasEntry> datas = new ArrayList<RepairDatasEntry>();

	public void setSuccess(String success) { this.success = success; }
	public void setMessage(String message) { this.message = message; }
	public List<RepairDatasEntry> getDatas() { return datas; }
	public void setDatas(List<RepairDatasEntry> datas) { this.datas = datas; }
}
