/*
 * Serializable pair of a send value and the name shown for it.
 */
package com.welbera.entry;

import java.io.Serializable;

public class SendTypeEntry implements Serializable {
	public String sendValue;
	public String sendName;
}
