/*
 * Serializable id, name and icon URL; all three start as empty strings, not null.
 */
package com.welbera.entry;

import java.io.Serializable;

public class BaseItem implements Serializable {
	public String id="";
	public String name="";
	public String iconURL="";
}
