/*
 * Holds name, desc and img as strings with plain getters and setters; all three are null until
 * set.
 */
package com.welbera.entry;

/**
 * One row of the property hub's menu.
 */
public class TenementEntry {
	private String name;
	private String desc;
	private String img;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
}
