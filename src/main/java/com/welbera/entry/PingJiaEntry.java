/*
 * Holds one review, and two getters reshape raw values for display: the user name comes back
 * partly masked and the star count comes back as a number.
 */
package com.welbera.entry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class PingJiaEntry {
	public String pingjia;
	public String username;
	public String starcount;
	public String claddtime;
	public JSONArray ding;

	public String getPingjia() {
		return pingjia;
	}

	public void setPingjia(String pingjia) {
		this.pingjia = pingjia;
	}

	public String getUsername() {
		// Masks by index: a mobile number keeps indexes 0-2 and 8 onward, so 13812345678 becomes
		// 138*****678; any other name keeps only its first three characters, so alice becomes
		// ali**.
		String xinhao = "";
		if (isMobileNO(username)) {
			for (int i = 0; i < username.length(); i++) {
				if (i > 2 && i < 8)
					xinhao += "*";
				else
					xinhao += username.charAt(i);
			}
		} else {
			for (int i = 0; i < username.length(); i++) {
				if (i > 2)
					xinhao += "*";
				else
					xinhao += username.charAt(i);
			}
		}

		return xinhao;
	}

	public boolean isMobileNO(String mobiles) {
		// Matches exactly eleven digits starting 13, 18, or 15 followed by any digit but 4; the
		// pattern is compiled again on every call.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public double getStarcount() {
		double s = 0;
		// Any parse failure, including a null or non-numeric string, leaves the result at 0.
		try {
			s = Double.parseDouble(starcount);
		} catch (Exception e) {

		}

		return s;
	}

	public void setStarcount(String starcount) {
		this.starcount = starcount;
	}

	public String getCladdtime() {
		return claddtime;
	}

	public void setCladdtime(String claddtime) {
		this.claddtime = claddtime;
	}

	public JSONArray getDing() {
		return ding;
	}

	public void setDing(JSONArray ding) {
		this.ding = ding;
	}

}
