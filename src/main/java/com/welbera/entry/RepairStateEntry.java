/*
 * Serializable repair-order record with a pinned serialization version; the two prices are
 * numbers, while the status and time stay strings.
 */
package com.welbera.entry;

import java.io.Serializable;

public class RepairStateEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	public String repairtime;
	public String Name;
	public String repaieName;
	public String shopImg;
	public  String status;
	public  double sendPirce;
	public  double price;
	public  String repairID;
	public  String statusName;
}
