package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

/**
 * Backend stand-in, Parking: cards by plate, parking orders, payment history.
 * parkingCards {id, c_ID, c_Pai, pa_ID, pa_Name, xqID, unitprice (yuan a month), cb_EndDate};
 * parkingOrders {cb_id, cardId, memberID, xqID, cb_Pai, payTime, payTimeType, cb_Money, cb_buyTime,
 * paid, cb_BeginDate, cb_EndDate}: an order extends its card only once it is paid ("PARK"+cb_id).
 */
class ParkingRoutes {

	static void register(final Backend b) {
		b.onPaid("PARK", tradeNo -> paid(b, tradeNo));
		b.route("CarPark", "getPayFeeCard", r -> {
			JSONObject card = card(b, "c_Pai", r.param("c_Pai"));
			if (card == null || !card.optString("xqID").equals(r.param("xqID"))) {
				return Backend.reply("000001", "未找到该车牌的停车卡");
			}
			JSONObject datas = new JSONObject();
			for (String key : new String[] {"c_ID", "c_Pai", "id", "pa_ID", "pa_Name", "unitprice", "cb_EndDate"}) {
				datas.put(key, card.getString(key));
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});
		b.route("CarPark", "carParkOrder", r -> {
			JSONObject card = card(b, "id", r.param("id"));
			int payTime = r.intParam("payTime");
			String type = r.param("payTimeType");
			if (card == null || !card.optString("xqID").equals(r.param("xqid"))) {
				return Backend.reply("000001", "停车卡不存在");
			}
			if (b.find("members", "uid", r.param("memberID")) == null) {
				return Backend.reply("000002", "请先登录");
			}
			if (payTime < 1 || !(type.equals("month") || type.equals("date"))) {
				return Backend.reply("000003", "请选择停车时长");
			}
			// The price the app shows: unit price a month, or a 31st of it a day, rounded to fen.
			float price = Float.parseFloat(card.getString("unitprice"));
			price = type.equals("month") ? price * payTime : price / 31 * payTime;
			int cbId = b.nextId("parkingOrders", "cb_id");
			b.table("parkingOrders").put(new JSONObject().put("cb_id", cbId).put("cardId", card.getString("id"))
					.put("memberID", r.param("memberID")).put("xqID", r.param("xqid"))
					.put("cb_Pai", card.getString("c_Pai")).put("payTime", payTime).put("payTimeType", type)
					.put("cb_Money", new BigDecimal(String.valueOf(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
					.put("cb_buyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("paid", false));
			return Backend.reply("000000", "订单已生成").put("cb_id", String.valueOf(cbId));
		});
		b.route("CarPark", "payCarPaymentList", r -> {
			JSONArray paid = paidOrders(b, r);
			int pageSize = Math.max(1, r.intParam("pageSize"));
			int from = (Math.max(1, r.intParam("pageNum")) - 1) * pageSize;
			JSONArray page = new JSONArray();
			for (int i = from; i < Math.min(from + pageSize, paid.length()); i++) {
				page.put(row(paid.getJSONObject(i)));
			}
			return Backend.reply("000000", "ok").put("totalRows", paid.length()).put("datas", page);
		});
		// Current packages: the newest paid order of each card that has not run out yet.
		b.route("CarPark", "payCarHeaderList", r -> {
			JSONArray paid = paidOrders(b, r);
			JSONArray datas = new JSONArray();
			JSONObject seen = new JSONObject();
			String today = LocalDate.now().toString();
			for (int i = 0; i < paid.length(); i++) {
				JSONObject order = paid.getJSONObject(i);
				if (!seen.has(order.getString("cardId")) && order.getString("cb_EndDate").compareTo(today) >= 0) {
					seen.put(order.getString("cardId"), true);
					datas.put(row(order));
				}
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});
	}

	/** The payment notice for "PARK"+cb_id: the card's end date moves on by the time bought. */
	static void paid(Backend b, String tradeNo) throws Exception {
		JSONObject order = b.find("parkingOrders", "cb_id", tradeNo.substring("PARK".length()));
		if (order == null || order.getBoolean("paid")) {
			return;
		}
		JSONObject card = card(b, "id", order.getString("cardId"));
		LocalDate end = LocalDate.parse(card.getString("cb_EndDate"));
		LocalDate begin = end.isBefore(LocalDate.now()) ? LocalDate.now() : end.plusDays(1);
		int n = order.getInt("payTime");
		end = order.getString("payTimeType").equals("month") ? begin.plusMonths(n).minusDays(1) : begin.plusDays(n - 1);
		card.put("cb_EndDate", end.toString());
		order.put("paid", true).put("cb_BeginDate", begin.toString()).put("cb_EndDate", end.toString());
	}

	private static JSONObject card(Backend b, String field, String value) {
		return b.find("parkingCards", field, value);
	}

	/** The member's paid orders in the community, newest first. */
	private static JSONArray paidOrders(Backend b, Backend.Request r) throws Exception {
		JSONArray orders = b.table("parkingOrders");
		JSONArray paid = new JSONArray();
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject order = orders.getJSONObject(i);
			if (order.getBoolean("paid") && order.getString("memberID").equals(r.param("memberID"))
					&& order.getString("xqID").equals(r.param("xqID"))) {
				paid.put(order);
			}
		}
		return paid;
	}

	private static JSONObject row(JSONObject order) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : new String[] {"cb_BeginDate", "cb_EndDate", "cb_Money", "cb_Pai", "cb_buyTime"}) {
			row.put(key, order.getString(key));
		}
		return row;
	}
}
