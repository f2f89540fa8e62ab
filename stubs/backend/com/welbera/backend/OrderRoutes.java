package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in, Orders: submit from the cart, follow, cancel, refund, confirm, review.
 * An order row: {orderID int, memberId, did, number (the shop's running number), addTime, items
 * [{pid, name, price, count}], sendFee, orderAmount (items + fee), youhuiMoney, payMoney, yhCode,
 * paymentType (a payTypes Payid), paid, ziti, sendTime, address {name, sex, phone, address, xqName}
 * or null, faPiao, remark, status, sendName, pingjia, infos [{title, Content, infoTime}] newest first}.
 * status: "0" placed, "10" being prepared (the shop confirmed), "3" on its way (sent), "7" received,
 * "2" cancelled, "5" refund asked. A paid notice with a plain trade number marks that order paid.
 */
class OrderRoutes {

	static final String CASH = "3";

	static void register(final Backend b) {
		b.route("dlshopmag", "wmtimelist", r -> rowsOfShop(b, "orderTimes", shop(b, r.param("did"))));
		b.route("dlshopmag", "shopmarklist", r -> rowsOfShop(b, "orderMarks", shop(b, r.param("did"))));
		b.route("UGoshoppingcar", "paymentAndCoupons", r -> {
			shop(b, r.param("did"));
			JSONArray types = new JSONArray();
			for (JSONObject type : Backend.rows(b.table("payTypes"))) {
				types.put(new JSONObject(type.toString()).put("couponMoney", 0).put("couponName", ""));
			}
			return types;
		});
		// The member's unused coupons of that shop whose threshold the cart reaches.
		b.route("CouponService", "orderCanUserCoupons", r -> {
			JSONObject shop = shop(b, r.param("did"));
			double items = cartTotal(b, r.intParam("memberId"), shop.getInt("did"));
			JSONArray datas = new JSONArray();
			for (JSONObject claim : Backend.rows(b.table("claims"))) {
				JSONObject coupon = usable(b, claim, r.intParam("memberId"), shop.getInt("did"), items);
				if (coupon != null) {
					datas.put(new JSONObject().put("yhCode", claim.getString("yhCode")).put("yhName", coupon.getString("yhName"))
							.put("businessName", shop.getString("name")).put("ysMoney", coupon.getString("ysMoney"))
							.put("startMoney", coupon.getString("startMoney")).put("startTime", coupon.getString("startTime"))
							.put("endTime", coupon.getString("endTime")).put("expiredDay", "")
							.put("isExpired", "N").put("ysTypeName", coupon.optInt("yhLevel") == 1 ? "商品券" : "店铺券"));
				}
			}
			return new JSONObject().put("code", "000000").put("datas", datas);
		});
		b.route("UGoshoppingcar", "userorder", r -> {
			int memberId = r.intParam("memberID");
			if (b.find("members", "uid", memberId) == null) {
				return Backend.reply("000002", "用户不存在，请先登录");
			}
			JSONObject shop = shop(b, r.param("did"));
			JSONObject payType = b.find("payTypes", "Payid", r.param("PaymentType"));
			boolean ziti = "zt".equals(r.param("SendEndDate"));
			JSONObject address = b.find("addresses", "ID", r.param("addressID"));
			if (address != null && !address.optString("memberID").equals(String.valueOf(memberId))) {
				address = null;
			}
			JSONArray items = new JSONArray();
			double itemsAmount = 0;
			JSONArray carts = b.table("carts");
			for (int i = carts.length() - 1; i >= 0; i--) {
				JSONObject row = carts.getJSONObject(i);
				if (row.getInt("memberId") == memberId && row.getInt("did") == shop.getInt("did")) {
					JSONObject product = b.find("products", "pid", row.getInt("pid"));
					items.put(new JSONObject().put("pid", row.getInt("pid")).put("name", product.getString("name"))
							.put("price", product.getDouble("price")).put("count", row.getInt("count")));
					itemsAmount += product.getDouble("price") * row.getInt("count");
				}
			}
			String error = items.length() == 0 ? "购物车是空的"
					: payType == null ? "请选择支付方式"
					: !ziti && address == null ? "请填写配送地址"
					: !ziti && find(b, "orderTimes", shop.getInt("did"), "starttime", r.param("SendEndDate")) == null ? "请选择配送时间"
					: null;
			JSONObject claim = null;
			if (error == null && !r.param("yhCode").isEmpty()) {
				claim = b.find("claims", "yhCode", r.param("yhCode"));
				if (claim == null || usable(b, claim, memberId, shop.getInt("did"), itemsAmount) == null) {
					error = "优惠券不可用";
				}
			}
			if (error != null) {
				return Backend.reply("000001", error).put("error", error);
			}
			double sendFee = ziti ? 0 : shop.getDouble("sendPrice");
			double youhui = claim == null ? 0 : b.find("coupons", "pcid", claim.getString("pcid")).getDouble("ysMoney");
			if (claim != null) {
				claim.put("useStatus", "1");
			}
			for (int i = carts.length() - 1; i >= 0; i--) {
				JSONObject row = carts.getJSONObject(i);
				if (row.getInt("memberId") == memberId && row.getInt("did") == shop.getInt("did")) {
					carts.remove(i);
				}
			}
			int number = 1;
			for (JSONObject order : Backend.rows(b.table("orders"))) {
				if (order.getInt("did") == shop.getInt("did")) {
					number++;
				}
			}
			JSONObject order = new JSONObject().put("orderID", b.nextId("orders", "orderID")).put("memberId", memberId)
					.put("did", shop.getInt("did")).put("number", number).put("addTime", now()).put("items", items)
					.put("sendFee", sendFee).put("orderAmount", Backend.money(itemsAmount + sendFee)).put("youhuiMoney", youhui)
					.put("payMoney", Backend.money(Math.max(0, itemsAmount + sendFee - youhui))).put("yhCode", r.param("yhCode"))
					.put("paymentType", payType.getString("Payid")).put("paid", false).put("ziti", ziti)
					.put("sendTime", r.param("SendEndDate")).put("address", address == null ? JSONObject.NULL
							: new JSONObject().put("name", address.optString("name")).put("sex", address.optString("sex"))
									.put("phone", address.optString("phone")).put("address", address.optString("address"))
									.put("xqName", address.optString("xqName")))
					.put("faPiao", URLDecoder.decode(r.param("faPiao"), "UTF-8")).put("remark", URLDecoder.decode(r.param("remark"), "UTF-8"))
					.put("status", "0").put("sendName", "").put("pingjia", false).put("infos", new JSONArray());
			b.table("orders").put(order);
			info(order, "订单已提交", "请耐心等待商家确认");
			return Backend.reply("000000", "下单成功").put("orderID", String.valueOf(order.getInt("orderID")));
		});
		b.onPaid("", tradeNo -> {
			JSONObject order = b.find("orders", "orderID", tradeNo);
			if (order != null && !order.getBoolean("paid")) {
				order.put("paid", true);
				info(order, "订单已支付", "支付成功，等待商家确认");
			}
		});
		b.route("UGoshoppingcar", "order", r -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			JSONArray orders = b.table("orders");
			for (int i = orders.length() - 1; i >= 0; i--) {
				if (orders.getJSONObject(i).getInt("memberId") == r.intParam("memberID")) {
					mine.add(orders.getJSONObject(i));
				}
			}
			JSONArray datas = new JSONArray();
			for (JSONObject order : Backend.page(mine, r)) {
				JSONObject shop = b.find("shops", "did", order.getInt("did"));
				JSONObject address = order.optJSONObject("address");
				datas.put(new JSONObject().put("orderID", String.valueOf(order.getInt("orderID")))
						.put("shopname", shop.getString("name")).put("AddTime", order.getString("addTime"))
						.put("OrderAmount", order.getDouble("orderAmount")).put("zwOrderStatus", statusName(order))
						.put("shoptubiao", "http://www.community-shop.example/360duang/img/shop" + shop.getInt("did") + ".png")
						.put("SendFee", order.getDouble("sendFee"))
						.put("Name", address == null ? b.find("members", "uid", order.getInt("memberId")).getString("memberCode") : address.getString("name"))
						.put("payMoney", String.valueOf(order.getDouble("payMoney")))
						.put("youhuiMoney", String.valueOf(order.getDouble("youhuiMoney")))
						.put("did", String.valueOf(shop.getInt("did"))).put("OrderStatus", order.getString("status"))
						.put("pingjia", String.valueOf(order.getBoolean("pingjia"))).put("payStatusName", payStatusName(order)));
			}
			return new JSONObject().put("totalRows", mine.size()).put("datas", datas);
		});
		b.route("UGoshoppingcar", "orderInfoStatus", r -> {
			JSONObject order = order(b, r.param("orderID"));
			return new JSONObject().put("pingjia", order.getBoolean("pingjia")).put("infos", order.getJSONArray("infos"));
		});
		b.route("UGoshoppingcar", "orderlist", r -> {
			JSONObject order = order(b, r.param("orderid"));
			JSONArray items = new JSONArray();
			for (JSONObject item : Backend.rows(order.getJSONArray("items"))) {
				items.put(new JSONObject().put("Name", item.getString("name")).put("count", String.valueOf(item.getInt("count")))
						.put("price", String.valueOf(item.getDouble("price"))));
			}
			return new JSONObject().put("orderAmount", String.valueOf(order.getDouble("orderAmount")))
					.put("payAmount", String.valueOf(order.getDouble("payMoney"))).put("sendFee", String.valueOf(order.getDouble("sendFee")))
					.put("youhuiMoney", String.valueOf(order.getDouble("youhuiMoney"))).put("expire", "0")
					.put("is_ziti", String.valueOf(order.getBoolean("ziti"))).put("payStatusName", payStatusName(order))
					.put("status", order.getString("status")).put("pingjia", String.valueOf(order.getBoolean("pingjia")))
					.put("items", items);
		});
		// The member cancels a placed order that is not paid online yet.
		b.route("CourierService", "cancleOrder", r -> change(b, r.param("orderId"), "2", "订单已取消", "您已取消订单",
				o -> "0".equals(o.getString("status")) && !o.getBoolean("paid")));
		b.route("CourierService", "RefundOrder", r -> change(b, r.param("orderId"), "5", "已申请退款", "等待商家处理退款",
				o -> "0".equals(o.getString("status")) && o.getBoolean("paid")));
		b.route("CourierService", "confirmFinished", r -> change(b, r.param("orderId"), "7", "已确认收货", "订单已完成，欢迎评价",
				o -> "3".equals(o.getString("status")) || "18".equals(o.getString("status"))));
		// A review of the shop; with an orderid, the member's received and not yet reviewed order.
		b.route("findmap", "adduserpl", r -> {
			JSONObject shop = b.find("shops", "did", r.param("did"));
			JSONObject order = r.param("orderid").isEmpty() ? null : b.find("orders", "orderID", r.param("orderid"));
			double stars = Double.parseDouble(r.param("starcount").isEmpty() ? "0" : r.param("starcount"));
			if (shop == null || b.find("members", "uid", r.param("uid")) == null || stars < 1 || stars > 5
					|| r.param("pingjia").trim().isEmpty()) {
				return "评价失败：参数错误";
			}
			if (!r.param("orderid").isEmpty() && (order == null || order.getInt("memberId") != r.intParam("uid")
					|| order.getInt("did") != shop.getInt("did") || !"7".equals(order.getString("status")) || order.getBoolean("pingjia"))) {
				return "该订单不能评价";
			}
			b.table("reviews").put(new JSONObject().put("did", shop.getInt("did")).put("uid", r.intParam("uid"))
					.put("orderid", r.param("orderid")).put("starcount", String.valueOf(stars)).put("pingjia", r.param("pingjia"))
					.put("claddtime", now().substring(0, 16)));
			if (order != null) {
				order.put("pingjia", true);
				info(order, "已评价", "感谢您的评价");
			}
			return "评价成功";
		});
	}

	interface Rule {
		boolean allows(JSONObject order) throws Exception;
	}

	/** Moves an order to status when the rule allows it, adding a timeline entry. */
	static JSONObject change(Backend b, String orderId, String status, String title, String content, Rule rule) throws Exception {
		JSONObject order = order(b, orderId);
		if (!rule.allows(order)) {
			return Backend.reply("000001", "订单当前状态不能进行此操作");
		}
		order.put("status", status);
		info(order, title, content);
		return Backend.reply("000000", title);
	}

	static JSONObject order(Backend b, String orderId) {
		JSONObject order = b.find("orders", "orderID", orderId);
		if (order == null) {
			throw new Backend.Status(404, "no order " + orderId);
		}
		return order;
	}

	static void info(JSONObject order, String title, String content) throws Exception {
		JSONArray infos = order.getJSONArray("infos");
		JSONArray newest = new JSONArray().put(new JSONObject().put("title", title).put("Content", content).put("infoTime", now()));
		for (int i = 0; i < infos.length(); i++) {
			newest.put(infos.get(i));
		}
		order.put("infos", newest);
	}

	static String statusName(JSONObject order) throws Exception {
		switch (order.getString("status")) {
		case "0":
			return "待接单";
		case "10":
			return "制作中";
		case "3":
			return "配送中";
		case "7":
			return "已完成";
		case "2":
			return "已取消";
		default:
			return "退款中";
		}
	}

	static String payStatusName(JSONObject order) throws Exception {
		return CASH.equals(order.getString("paymentType")) ? "货到付款" : order.getBoolean("paid") ? "已付款" : "未付款";
	}

	/** The coupon of a member's unused claim at that shop when items reach its threshold, else null. */
	private static JSONObject usable(Backend b, JSONObject claim, int memberId, int did, double items) throws Exception {
		JSONObject coupon = b.find("coupons", "pcid", claim.optString("pcid"));
		if (coupon == null || claim.optInt("memberId") != memberId || !"0".equals(claim.optString("useStatus"))
				|| coupon.getInt("did") != did || items < coupon.getDouble("startMoney")
				|| coupon.getString("endTime").compareTo(now().substring(0, 10)) < 0) {
			return null;
		}
		return coupon;
	}

	private static double cartTotal(Backend b, int memberId, int did) throws Exception {
		double total = 0;
		for (JSONObject row : Backend.rows(b.table("carts"))) {
			if (row.getInt("memberId") == memberId && row.getInt("did") == did) {
				total += b.find("products", "pid", row.getInt("pid")).getDouble("price") * row.getInt("count");
			}
		}
		return total;
	}

	private static JSONObject shop(Backend b, String did) {
		JSONObject shop = b.find("shops", "did", did);
		if (shop == null) {
			throw new Backend.Status(404, "no shop " + did);
		}
		return shop;
	}

	/** The rows of table for that shop, without the shop column. */
	private static JSONArray rowsOfShop(Backend b, String table, JSONObject shop) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject row : Backend.rows(b.table(table))) {
			if (row.getInt("did") == shop.getInt("did")) {
				JSONObject copy = new JSONObject(row.toString());
				copy.remove("did");
				rows.put(copy);
			}
		}
		return rows;
	}

	private static JSONObject find(Backend b, String table, int did, String field, String value) throws Exception {
		for (JSONObject row : Backend.rows(b.table(table))) {
			if (row.getInt("did") == did && row.getString(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
