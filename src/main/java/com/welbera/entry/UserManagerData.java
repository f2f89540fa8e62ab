/*
 * Holds an id, name, password and remember flag; unset fields read as 0, null and false.
 */
package com.welbera.entry;

/**
 * The logged-in merchant; uid is the shop's did.
 */
public class UserManagerData {
	private int uid;
	private String username;
	private String password;
	/**
	 * Only stored here; whatever reads it decides whether the login is kept.
	 */
	private boolean remember;

	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public boolean isRemember() { return remember; }
	public void setRemember(boolean remember) { this.remember = remember; }
}
