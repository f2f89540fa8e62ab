/*
 * Holds a number, its id and its name, all strings and null until set. Nothing here checks the
 * number's format.
 */
package com.welbera.entry;

/**
 * One community phone number.
 */
public class CommonNumberDatas {
	private String phone;
	private String phoneID;
	private String phoneName;

	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getPhoneID() { return phoneID; }
	public void setPhoneID(String phoneID) { this.phoneID = phoneID; }
	public String getPhoneName() { return phoneName; }
	public void setPhoneName(String phoneName) { this.phoneName = phoneName; }
}
