/*
 * Serializable time slot whose id, start time and end time are all strings.
 */
package com.welbera.entry;

import java.io.Serializable;

public class SendTimeEntry implements Serializable {
	public String WMID;
	public String starttime;
	public String endtime;
}
