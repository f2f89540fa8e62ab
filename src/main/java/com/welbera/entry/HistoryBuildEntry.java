package com.welbera.entry;

import java.io.Serializable;

/**
 * Payment history row; payment time, amount and account time are strings.
 */
public class HistoryBuildEntry implements Serializable {
	
	/**
	 * 缴费时间
	 */
	public String payTime;
	/**
	 * 缴费金额
	 */
	public String JFmoney;
	
	/**
	 * account time
	 *对账时间
	 */
	public String AccountTime;
	
	
	
}
