/*
 * Serializable merchant record whose fields all start at empty strings, zero, false or "0", so on
 * a fresh object only yhdetail can be null.
 */
package com.welbera.entry;

import java.io.Serializable;

import org.json.JSONArray;

public class ShangJiaEntry implements Serializable {
	public String id = "";
	public String name = "";
	public String indeximg = "";
	public String desc = "";
	public int sendCount = 0;
	/**
	 * Held as a string, unlike the int sendCount.
	 */
	public String soldcount = "0";
	public double startSendPrice = 0;
	public double evaluate = 0;
	public double sendPrice = 0;
	public String status = "";
	public boolean flag = false;
	public JSONArray yhdetail;
	public boolean isOnLineFu = false;
	public boolean isFaPiao = false;
	public boolean m_360PeiSong = false;
	public String address = "";
	public String tel = "";
}
