/*
 * Registers the member routes on the shared Backend. saveSecurityCode keeps the SMS code under
 * smsCodes without sending anything, and doRegist consumes that code and appends a member with the
 * next uid. The password-recovery route only checks that the member exists.
 */
package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, Members: log in, register with an SMS code, forgotten password, push device binding.
 * A member row: {uid, memberCode, password (MD5 as the app sends it), kudiyuan, userType}.
 */
class AccountRoutes {

	static void register(final Backend b) {
		b.route("WebServiceMag", "loginjk", r -> {
			JSONObject member = b.find("members", "memberCode", r.param("MemberCode"));
			if (member == null || !member.optString("password").equals(r.param("Password"))) {
				return new JSONObject().put("statu", 0).put("message", "用户名或密码错误");
			}
			JSONObject info = new JSONObject().put("userid", member.getInt("uid"))
					.put("userType", member.optBoolean("userType"));
			return new JSONObject().put("statu", 1).put("message", "登录成功")
					.put("is_kudiyuan", member.optBoolean("kudiyuan")).put("info", new JSONArray().put(info));
		});
		b.route("Push", "userNameDevice", r -> {
			JSONObject member = b.find("members", "memberCode", r.param("username"));
			if (member == null) {
				return Backend.reply("000001", "用户不存在");
			}
			member.put("deviceID", r.param("deviceID"));
			return Backend.reply("000000", "ok");
		});
		// The SMS that would carry securityCode is kept as the phone's pending code.
		b.route("Register", "saveSecurityCode", r -> {
			String phone = r.param("phoneCode");
			if (b.find("members", "memberCode", phone) != null) {
				return "reg";
			}
			if (!phone.matches("\\d{11}") || !r.param("securityCode").matches("\\d{4}")) {
				throw new Backend.Status(400, "bad phone or code");
			}
			b.data.getJSONObject("smsCodes").put(phone, r.param("securityCode"));
			return "sent";
		});
		b.route("webService", "doRegist", r -> {
			String phone = r.param("mobile");
			if (!r.param("registerCode").equals(b.data.getJSONObject("smsCodes").optString(phone, null))
					|| b.find("members", "memberCode", phone) != null || r.param("password").isEmpty()) {
				return Backend.reply("000001", "该手机号已注册或验证码有误");
			}
			b.data.getJSONObject("smsCodes").remove(phone);
			b.table("members").put(new JSONObject().put("uid", b.nextId("members", "uid")).put("memberCode", phone)
					.put("password", r.param("password")).put("kudiyuan", false).put("userType", false));
			return Backend.reply("000000", "注册成功");
		});
		b.route("Register", "lookingYourPasswrod", r -> b.find("members", "memberCode", r.param("phone")) == null
				? Backend.reply("000001", "该手机号尚未注册")
				: Backend.reply("000000", "密码已通过短信发送到您的手机"));
	}
}
