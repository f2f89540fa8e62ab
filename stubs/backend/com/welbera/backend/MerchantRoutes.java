package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Backend stand-in, Merchant console: merchant login, the shop's orders, confirming and sending them, feedback.
 * The orders are the members' (OrderRoutes); the ways to send one are merchantSendTypes.
 */
class MerchantRoutes {

	static void register(final Backend b) {
		b.route("BusinessService", "businessLogin", r -> {
			JSONObject shop = b.find("shops", "userName", r.param("userName"));
			if (shop == null || !shop.getString("password").equals(r.param("password"))) {
				return Backend.reply("000001", "用户名或密码错误").put("did", 0).put("userName", r.param("userName"));
			}
			return Backend.reply("000000", "登录成功").put("did", shop.getInt("did")).put("userName", shop.getString("userName"));
		});
		// The shop's orders, newest first, with their goods and where they go.
		b.route("BusinessService", "orderList", r -> {
			JSONObject shop = b.find("shops", "did", r.param("did"));
			if (shop == null) {
				return Backend.reply("000001", "商家不存在");
			}
			JSONArray datas = new JSONArray();
			JSONArray orders = b.table("orders");
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				if (order.getInt("did") != shop.getInt("did")) {
					continue;
				}
				JSONArray goods = new JSONArray();
				for (JSONObject item : Backend.rows(order.getJSONArray("items"))) {
					goods.put(new JSONObject().put("goodsName", item.getString("name")).put("price", String.valueOf(item.getDouble("price")))
							.put("count", String.valueOf(item.getInt("count")))
							.put("totalPrice", String.valueOf(Backend.money(item.getDouble("price") * item.getInt("count")))));
				}
				JSONObject address = order.optJSONObject("address");
				JSONObject member = b.find("members", "uid", order.getInt("memberId"));
				datas.put(new JSONObject().put("orderId", String.valueOf(order.getInt("orderID")))
						.put("have_kuaiDiYuan", "2".equals(order.optString("sendValue")))
						.put("orderAmount", String.valueOf(order.getDouble("orderAmount"))).put("payAmount", String.valueOf(order.getDouble("payMoney")))
						.put("youhuiMoney", String.valueOf(order.getDouble("youhuiMoney"))).put("sendFee", String.valueOf(order.getDouble("sendFee")))
						.put("orderTime", order.getString("addTime")).put("senderName", order.getString("sendName"))
						.put("xqLocation", address == null ? "" : address.getString("xqName")).put("didLocation", shop.getString("address"))
						.put("telphone", address == null ? "" : address.getString("phone")).put("memberPhone", member.getString("memberCode"))
						.put("memberID", String.valueOf(order.getInt("memberId")))
						.put("name", address == null ? "" : address.getString("name")).put("sex", address == null ? "" : address.getString("sex"))
						.put("address", order.getBoolean("ziti") ? "到店自提" : address.getString("address"))
						.put("typeName", b.find("payTypes", "Payid", order.getString("paymentType")).getString("Payname"))
						.put("number", String.valueOf(order.getInt("number"))).put("statusName", OrderRoutes.statusName(order))
						.put("goodsInfo", goods));
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});
		// The shop takes a placed order that is paid or paid on delivery.
		b.route("BusinessService", "confireOrder", r -> OrderRoutes.change(b, r.param("orderId"), "10", "商家已接单", "商品正在准备中",
				o -> "0".equals(o.getString("status")) && (o.getBoolean("paid") || OrderRoutes.CASH.equals(o.getString("paymentType")))));
		b.route("BusinessService", "sendBusinessList", r -> {
			JSONObject order = OrderRoutes.order(b, r.param("orderId"));
			if (order.getInt("did") != r.intParam("did")) {
				return Backend.reply("000001", "不是本店的订单");
			}
			return Backend.reply("000000", "ok").put("datas", b.table("merchantSendTypes"));
		});
		b.route("BusinessService", "sendOrder", r -> {
			JSONObject type = b.find("merchantSendTypes", "sendValue", r.param("sendType"));
			if (type == null) {
				return Backend.reply("000001", "请选择配送方式");
			}
			JSONObject reply = OrderRoutes.change(b, r.param("orderId"), "3", "商家已发货", "配送方式：" + type.getString("sendName"),
					o -> "10".equals(o.getString("status")));
			if ("000000".equals(reply.getString("code"))) {
				OrderRoutes.order(b, r.param("orderId")).put("sendName", type.getString("sendName")).put("sendValue", type.getString("sendValue"));
			}
			return reply;
		});
		// The app encodes content and contact twice.
		b.route("FeedBackService", "submitFeedBackContent", r -> {
			String content = URLDecoder.decode(r.param("feed_content"), "UTF-8");
			String contact = URLDecoder.decode(r.param("feed_contact"), "UTF-8");
			if (content.trim().isEmpty() || contact.trim().isEmpty()) {
				return Backend.reply("000001", "请填写反馈内容和联系方式");
			}
			b.table("feedbacks").put(new JSONObject().put("memberId", r.param("memberId")).put("content", content)
					.put("contact", contact).put("time", OrderRoutes.now()));
			return Backend.reply("000000", "反馈成功");
		});
	}
}
