/*
 * Holds an xhid with its house and unit numbers; unlike most records here, it does not implement
 * Serializable.
 */
package com.welbera.entry;

public class XhidEntry {
	public String xhid;
	public String houseNo;		//小区
	public String unitNo;		// 号楼
}
