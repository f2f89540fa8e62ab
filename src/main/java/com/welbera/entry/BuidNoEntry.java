/*
 * Holds one building-number string and, unlike most entries here, is not Serializable.
 */
package com.welbera.entry;

public class BuidNoEntry {
	/**
	 * 楼号
	 */
	public String buidNo;
}
