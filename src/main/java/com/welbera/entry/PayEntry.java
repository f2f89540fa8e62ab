/*
 * Serializable payment-option record with a numeric discount price and a flag that starts false.
 */
package com.welbera.entry;

import java.io.Serializable;

public class PayEntry implements Serializable {
	public String Payid;
	public String Payname;
	public String Paydesc;
	public String Paystrategy;
	public double yhPrice;
	public String couponName;
	public boolean isFlag = false;
}
