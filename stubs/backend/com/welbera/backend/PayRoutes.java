package com.welbera.backend;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Backend stand-in, Payment types, WeChat's prepay of an order, and the payment notice that Alipay's server sends
 * when a trade is paid (a test sends it in its place).
 */
class PayRoutes {

	static void register(final Backend b) {
		b.route("dlshopmag", "zhifufs", r -> b.data.getJSONArray("payTypes"));
		b.path("www.community-shop.example/360duang/wxpay.do", r -> {
			if (r.param("out_trade_no").isEmpty() || r.intParam("total_fee") <= 0) {
				throw new Backend.Status(400, "bad order");
			}
			String nonce = UUID.randomUUID().toString().replace("-", "");
			String prepayId = "wx" + nonce.substring(0, 16);
			b.table("prepays").put(new JSONObject().put("prepayid", prepayId)
					.put("out_trade_no", r.param("out_trade_no")).put("total_fee", r.intParam("total_fee")));
			JSONObject reply = new JSONObject().put("appid", "YOUR_WX_APP_ID").put("partnerid", "community-shop")
					.put("prepayid", prepayId).put("noncestr", nonce).put("package", "Sign=WXPay")
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			// Signs with a hex string hash code, unlike WeChat Pay, which signs app payments with
			// a keyed MD5 or HMAC-SHA256 digest.
			return reply.put("sign", Integer.toHexString(reply.toString().hashCode()));
		});
		b.path("www.community-shop.example/360duang/Shop/pay/notify_url.jsp", r ->
				r.param("trade_status").startsWith("TRADE_") && b.paid(r.param("out_trade_no")) ? "success" : "fail");
	}
}
