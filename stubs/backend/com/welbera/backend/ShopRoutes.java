package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Community and shops: communities, shops, products, carts, reviews, favourites, coupons.
 * A cart row: {carid, memberId, did, pid, count, rlid ("" when the product has no rules)}.
 */
class ShopRoutes {

	static void register(final Backend b) {
		// count is a change (+1, -1 or the chosen quantity); the reply is the shop's whole cart.
		b.route("xmlGenerator", "addShoppingCar", r -> {
			if (b.find("members", "uid", r.param("MemberID")) == null) {
				return Backend.reply("000002", "请先登录");
			}
			JSONObject product = b.find("products", "pid", r.param("productID"));
			String rlid = r.param("rlid");
			if (product == null || product.getInt("did") != r.intParam("dID")
					|| !(rlid.isEmpty() ? rules(product).length() == 0 : rule(product, rlid) != null)) {
				return Backend.reply("000001", "商品不存在");
			}
			JSONObject row = cartRow(b, r.intParam("MemberID"), product.getInt("pid"), rlid);
			int count = (row == null ? 0 : row.getInt("count")) + r.intParam("count");
			if (count > product.optInt("inventory")) {
				return Backend.reply("000002", "库存不足");
			}
			if (row == null && count > 0) {
				b.table("carts").put(new JSONObject().put("carid", b.nextId("carts", "carid"))
						.put("memberId", r.intParam("MemberID")).put("did", product.getInt("did"))
						.put("pid", product.getInt("pid")).put("count", count).put("rlid", rlid));
			} else if (row != null && count > 0) {
				row.put("count", count);
			} else if (row != null) {
				remove(b.table("carts"), row);
			}
			return cart(b, r.intParam("MemberID"), r.intParam("dID")).put("code", "000000").put("message", "ok");
		});
		b.route("xmlGenerator", "goshoppingjiegou", r -> cart(b, r.intParam("MemberID"), r.intParam("dID")));
		b.route("xmlGenerator", "deleteShoppingCar", r -> {
			JSONArray carts = b.table("carts");
			for (int i = carts.length() - 1; i >= 0; i--) {
				JSONObject row = carts.getJSONObject(i);
				if (row.getInt("memberId") == r.intParam("MemberID") && row.getInt("did") == r.intParam("dID")) {
					carts.remove(i);
				}
			}
			return Backend.reply("000000", "购物车已清空");
		});
	}

	/** A member's cart at one shop, with line totals and the total computed from product prices. */
	static JSONObject cart(Backend b, int memberId, int did) throws Exception {
		JSONArray items = new JSONArray();
		double total = 0;
		JSONArray carts = b.table("carts");
		for (int i = 0; i < carts.length(); i++) {
			JSONObject row = carts.getJSONObject(i);
			if (row.getInt("memberId") != memberId || row.getInt("did") != did) {
				continue;
			}
			JSONObject product = b.find("products", "pid", row.getInt("pid"));
			double line = money(product.getDouble("price") * row.getInt("count"));
			total += line;
			JSONObject item = new JSONObject().put("name", product.getString("name")).put("pid", row.getInt("pid"))
					.put("goodsNum", row.getInt("count")).put("unitPrice", product.getDouble("price"))
					.put("carid", row.getInt("carid")).put("shoppingcarPrice", line)
					.put("unit", product.optString("unit", "份"));
			if (!row.getString("rlid").isEmpty()) {
				item.put("goodsRuleId", row.getString("rlid"))
						.put("goodsRuleName", rule(product, row.getString("rlid")).getString("name"));
			}
			items.put(item);
		}
		return new JSONObject().put("xitem", items).put("totalPrice", money(total));
	}

	private static JSONObject cartRow(Backend b, int memberId, int pid, String rlid) throws Exception {
		JSONArray carts = b.table("carts");
		for (int i = 0; i < carts.length(); i++) {
			JSONObject row = carts.getJSONObject(i);
			if (row.getInt("memberId") == memberId && row.getInt("pid") == pid && row.getString("rlid").equals(rlid)) {
				return row;
			}
		}
		return null;
	}

	static JSONArray rules(JSONObject product) {
		JSONArray rules = product.optJSONArray("rule");
		return rules == null ? new JSONArray() : rules;
	}

	static JSONObject rule(JSONObject product, String rlid) {
		JSONArray rules = rules(product);
		for (int i = 0; i < rules.length(); i++) {
			if (rules.optJSONObject(i).optString("rlid").equals(rlid)) {
				return rules.optJSONObject(i);
			}
		}
		return null;
	}

	static void remove(JSONArray table, JSONObject row) {
		for (int i = 0; i < table.length(); i++) {
			if (table.opt(i) == row) {
				table.remove(i);
				return;
			}
		}
	}

	static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
