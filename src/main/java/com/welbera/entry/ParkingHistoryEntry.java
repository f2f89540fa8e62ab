/*
 * Serializable parking-history record; the money amount and the begin and end dates are all kept
 * as strings.
 */
package com.welbera.entry;

import java.io.Serializable;

public class ParkingHistoryEntry implements Serializable {

	public String cb_Pai;
	public String cb_buyTime;
	public String cb_Money;
	public String cb_BeginDate;
	public String cb_EndDate;

}
