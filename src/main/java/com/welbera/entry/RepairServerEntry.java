/*
 * Uses public fields with no accessors. The three attachment lists start empty, so code can add
 * addresses without creating the lists first.
 */
package com.welbera.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One published repair or help request with the addresses of its attachments.
 */
public class RepairServerEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	public String RepairContent;
	public String pbID;
	public String repairTime;
	public String uuid;
	public List<String> picList = new ArrayList<String>();
	public List<String> videoList = new ArrayList<String>();
	public List<String> voiceList = new ArrayList<String>();
}
