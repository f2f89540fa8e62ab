package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backend stand-in, Group buying: items, specs, group orders.
 * groupItems {cpid, cpname, cppicture, detailsDes, marketPrice, unitPirce, nowCount (sold),
 * topLimit, stopTime, titleDes and url (shared)}; groupSpecs {id, cpid, name, proDetails, price,
 * mprice, unit, limitNumber}; groupChoices {memberId, cpid, pid, count}: the spec and count a member
 * last chose for an item; groupOrders {ccpo, memberId, cpid, pid, count, price, totalPrice,
 * addressId, orderStatus (1 unpaid, 2 paid, 3 delivering, 4 received), ordertime}.
 */
class GroupRoutes {

	static void register(final Backend b) {
		b.route("CentralPurchService", "findCentralPurchList", r -> {
			JSONArray datas = new JSONArray();
			JSONArray items = b.table("groupItems");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				datas.put(new JSONObject().put("cpid", item.getString("cpid")).put("cpname", item.getString("cpname"))
						.put("cppicture", item.getString("cppicture")).put("detailsDes", item.getString("detailsDes"))
						.put("marketPrice", item.getString("marketPrice")).put("nowCount", item.getString("nowCount"))
						.put("stopTime", item.getString("stopTime")).put("topLimit", item.getString("topLimit"))
						.put("unitPirce", item.getString("unitPirce")));
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});
		b.route("CentralPurchService", "getPurchasingAddress", r -> {
			JSONObject item = item(b, r.param("cpid"));
			return Backend.reply("000000", "数据返回成功").put("datas", new JSONObject()
					.put("picture", item.getString("cppicture")).put("title", item.getString("cpname"))
					.put("titleDes", item.getString("titleDes")).put("url", item.getString("url")));
		});
		b.route("CentralPurchService", "getProductSpecification", r -> {
			item(b, r.param("cpid"));
			JSONArray datas = new JSONArray();
			JSONArray specs = b.table("groupSpecs");
			for (int i = 0; i < specs.length(); i++) {
				if (specs.getJSONObject(i).getString("cpid").equals(r.param("cpid"))) {
					datas.put(specs.getJSONObject(i));
				}
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});
		// The member's choice of spec and count for an item, kept until the order is submitted.
		b.route("CentralPurchService", "operateNumber", r -> {
			member(b, r.param("memberId"));
			JSONObject item = item(b, r.param("cpid"));
			JSONObject spec = b.find("groupSpecs", "id", r.param("pid"));
			int count = r.intParam("count");
			if (spec == null || !spec.getString("cpid").equals(item.getString("cpid"))) {
				return Backend.reply("000001", "请选择规格");
			}
			if (count < 1 || count > spec.getInt("limitNumber")) {
				return Backend.reply("000001", "每人只能选择" + spec.getString("limitNumber") + "件");
			}
			JSONObject choice = choice(b, r.param("memberId"), r.param("cpid"));
			if (choice == null) {
				choice = new JSONObject().put("memberId", r.param("memberId")).put("cpid", r.param("cpid"));
				b.table("groupChoices").put(choice);
			}
			choice.put("pid", spec.getString("id")).put("count", count);
			return Backend.reply("000000", "操作成功");
		});
		b.route("CentralPurchService", "getUserBuyProductData", r -> {
			JSONObject item = item(b, r.param("cpid"));
			JSONObject choice = choice(b, r.param("memberId"), r.param("cpid"));
			if (choice == null) {
				return Backend.reply("000001", "请先选择规格和数量");
			}
			JSONObject spec = b.find("groupSpecs", "id", choice.getString("pid"));
			int count = choice.getInt("count");
			return Backend.reply("000000", "数据返回成功").put("datas", new JSONObject()
					.put("cpid", item.getString("cpid")).put("cpname", item.getString("cpname"))
					.put("cppicture", item.getString("cppicture")).put("mprice", spec.getString("mprice"))
					.put("pname", spec.getString("name")).put("pprice", spec.getString("price"))
					.put("preCount", String.valueOf(count)).put("punit", spec.getString("unit"))
					.put("stopTime", item.getString("stopTime"))
					.put("totalPrice", money(Double.parseDouble(spec.getString("price")) * count)));
		});
		b.route("CentralPurchService", "submitShoppingOrder", r -> {
			String memberId = r.param("memberId");
			member(b, memberId);
			JSONObject item = item(b, r.param("cpid"));
			JSONObject choice = choice(b, memberId, r.param("cpid"));
			JSONObject address = b.find("addresses", "ID", r.param("addressId"));
			if (choice == null) {
				return Backend.reply("000001", "请先选择规格和数量");
			}
			if (address == null || !address.optString("memberID").equals(memberId)) {
				return Backend.reply("000001", "收货地址不存在");
			}
			if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getString("stopTime")).getTime() <= System.currentTimeMillis()) {
				return Backend.reply("000001", "活动已结束");
			}
			int count = choice.getInt("count");
			int sold = Integer.parseInt(item.getString("nowCount"));
			if (sold + count > Integer.parseInt(item.getString("topLimit"))) {
				return Backend.reply("000001", "库存不足");
			}
			item.put("nowCount", String.valueOf(sold + count));
			JSONObject spec = b.find("groupSpecs", "id", choice.getString("pid"));
			int ccpo = b.nextId("groupOrders", "ccpo");
			b.table("groupOrders").put(new JSONObject().put("ccpo", ccpo).put("memberId", memberId)
					.put("cpid", item.getString("cpid")).put("pid", spec.getString("id")).put("count", count)
					.put("price", spec.getString("price"))
					.put("totalPrice", money(Double.parseDouble(spec.getString("price")) * count))
					.put("addressId", address.getString("ID")).put("orderStatus", "1")
					.put("ordertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			b.table("groupChoices").remove(indexOf(b.table("groupChoices"), choice));
			return Backend.reply("000000", "下单成功").put("orderId", String.valueOf(ccpo));
		});
		// orderStatus "0" lists all of a member's orders, "1" the unpaid ones, "2" those awaiting
		// receipt (paid or delivering).
		b.route("CentralPurchService", "queryOrdersbyDiffType", r -> {
			String wanted = r.param("orderStatus");
			JSONArray datas = new JSONArray();
			JSONArray orders = b.table("groupOrders");
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				String status = order.getString("orderStatus");
				if (!order.getString("memberId").equals(r.param("memberId")) || !(wanted.equals("0")
						|| wanted.equals(status) || wanted.equals("2") && status.equals("3"))) {
					continue;
				}
				JSONObject item = item(b, order.getString("cpid"));
				JSONObject spec = b.find("groupSpecs", "id", order.getString("pid"));
				datas.put(new JSONObject().put("ccpo", order.getString("ccpo")).put("cpid", item.getString("cpid"))
						.put("cppicture", item.getString("cppicture")).put("marketPrice", spec.getString("mprice"))
						.put("name", item.getString("cpname")).put("orderStatus", status)
						.put("ordertime", order.getString("ordertime")).put("pname", spec.getString("name"))
						.put("preCount", order.getString("count")).put("stopTime", item.getString("stopTime"))
						.put("totalPrice", order.getString("totalPrice")).put("unitPrice", order.getString("price")));
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});
		b.route("CentralPurchService", "confirmGetGoods", r -> {
			JSONObject order = b.find("groupOrders", "ccpo", r.param("ccpo"));
			if (order == null) {
				return Backend.reply("000001", "订单不存在");
			}
			String status = order.getString("orderStatus");
			if (!status.equals("2") && !status.equals("3")) {
				return Backend.reply("000001", "该订单不能确认收货");
			}
			order.put("orderStatus", "4");
			return Backend.reply("000000", "确认收货成功");
		});
		// A payment notice for "GB"+ccpo marks the group order paid.
		b.onPaid("GB", tradeNo -> {
			JSONObject order = b.find("groupOrders", "ccpo", tradeNo.substring(2));
			if (order == null) {
				throw new Backend.Status(400, "no group order " + tradeNo);
			}
			if (order.getString("orderStatus").equals("1")) {
				order.put("orderStatus", "2");
			}
		});
	}

	private static JSONObject item(Backend b, String cpid) {
		JSONObject item = b.find("groupItems", "cpid", cpid);
		if (item == null) {
			throw new Backend.Status(404, "no group-buy item " + cpid);
		}
		return item;
	}

	private static void member(Backend b, String memberId) {
		if (b.find("members", "uid", memberId) == null) {
			throw new Backend.Status(400, "no member " + memberId);
		}
	}

	private static JSONObject choice(Backend b, String memberId, String cpid) throws Exception {
		JSONArray choices = b.table("groupChoices");
		for (int i = 0; i < choices.length(); i++) {
			JSONObject choice = choices.getJSONObject(i);
			if (choice.getString("memberId").equals(memberId) && choice.getString("cpid").equals(cpid)) {
				return choice;
			}
		}
		return null;
	}

	private static int indexOf(JSONArray array, Object value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == value) {
				return i;
			}
		}
		return -1;
	}

	private static String money(double yuan) {
		return String.format("%.2f", yuan);
	}
}
