package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, Shell: cities, each community's home-page services and ads, the update check and its download.
 */
class ShellRoutes {

	static void register(final Backend b) {
		b.route("findmap", "findcity", r -> new JSONObject().put("buzdata", b.table("cities")));
		b.route("HomeService", "getHomePage", r -> rowsOf(b, "services", r.param("xqid")));
		b.route("AdvertisingService", "adBroadcast", r -> {
			if (b.find("communities", "xqid", r.param("xqid")) == null) {
				return Backend.reply("000001", "小区不存在");
			}
			return Backend.reply("000000", "ok").put("datas", rowsOf(b, "ads", r.param("xqid")));
		});
		b.path("www.update-host.example/app/update_apk.xml", r -> {
			JSONObject update = b.data.getJSONObject("update");
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><update>");
			for (String name : new String[] {"appName", "versionCode", "versionName", "mustUpdate", "content", "updateUrl"}) {
				xml.append('<').append(name).append('>').append(update.getString(name).replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(name).append('>');
			}
			return xml.append("</update>").toString();
		});
		// The download answers with a PNG resource's bytes rather than an Android package.
		b.path("www.update-host.example/app/apk/app_update.apk", r -> Backend.readAll(Backend.class.getResourceAsStream("/placeholder.png")));
	}

	/** The rows of table for that community, without the community column. */
	private static JSONArray rowsOf(Backend b, String table, String xqid) throws Exception {
		JSONArray rows = new JSONArray();
		JSONArray all = b.table(table);
		for (int i = 0; i < all.length(); i++) {
			if (xqid.equals(all.getJSONObject(i).optString("xqid"))) {
				JSONObject row = new JSONObject(all.getJSONObject(i).toString());
				row.remove("xqid");
				rows.put(row);
			}
		}
		return rows;
	}
}
