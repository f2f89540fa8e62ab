/*
 * Serializable pager item holding an image path, an action and its type, plus ad text and a
 * description, all as strings.
 */
package com.welbera.entry;

import java.io.Serializable;

public class ViewPagerEntry implements Serializable {
	public String hacID;
	public String picturePath;
	public String guideAction;
	public String actionType;
	public String adContent;
	public String description;

}
