/*
 * image and item are fixed at construction and have getters only. toActivity is a public field
 * that callers can change.
 */
package com.welbera.entry;

/**
 * One entry of the personal centre's grid; toActivity is null for an entry with no page yet.
 */
public class PersonCenterEntity {
	private int image;
	private String item;
	public Class<?> toActivity;

	public PersonCenterEntity(int image, String item, Class<?> toActivity) {
		this.image = image;
		this.item = item;
		this.toActivity = toActivity;
	}

	public int getImage() {
		return image;
	}

	public String getItem() {
		return item;
	}
}
