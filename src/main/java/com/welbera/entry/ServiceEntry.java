/*
 * Serializable service tile with a numeric id, a name, an image URL and a request URL.
 */
package com.welbera.entry;

import java.io.Serializable;

public class ServiceEntry implements Serializable {
	public int id;
	public String name;
	public String imgURL;
	public String requestURL;
}
