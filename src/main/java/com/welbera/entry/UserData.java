/*
 * Holds the member's id, name, password and three flags; the fields start at 0, null and false
 * until set.
 */
package com.welbera.entry;

/**
 * The logged-in member, as AppSharePreferencesUtil stores it.
 */
public class UserData {
	private int uid;
	private String username;
	private String password;
	private boolean kudiyuan;	//快递员
	/**
	 * This field is a boolean, so only two user types can be told apart.
	 */
	private boolean userType;
	private boolean remember;

	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public boolean isKudiyuan() { return kudiyuan; }
	public void setKudiyuan(boolean kudiyuan) { this.kudiyuan = kudiyuan; }
	/**
	 * Uses the get prefix instead of is, unlike the other boolean accessors.
	 */
	public boolean getUserType() { return userType; }
	public void setUserType(boolean userType) { this.userType = userType; }
	public boolean isRemember() { return remember; }
	public void setRemember(boolean remember) { this.remember = remember; }
}
