/*
 * Only setters exist, so the message, the success string and the announcements can be filled in
 * but cannot be read back through this class.
 */
package com.welbera.entry;

import java.util.List;

/**
 * An announcement list reply.
 */
public class AncementEntry {
	private String message;
	private String success;
	private List<AncementDatasEntry> ancementDatas;

	public void setMessage(String message) { this.message = message; }
	public void setSuccess(String success) { this.success = success; }
	public void setAncementDatas(List<AncementDatasEntry> ancementDatas) { this.ancementDatas = ancementDatas; }
}
