package com.welbera.backend;

import org.json.JSONObject;

/**
 * Shell: cities, home page, ads, update check, feedback.
 */
class ShellRoutes {

	static void register(final Backend b) {
		b.route("findmap", "findcity", r -> new JSONObject().put("buzdata", b.table("cities")));
	}
}
