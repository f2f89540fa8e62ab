/*
 * Builds the backend state that the order and merchant tests begin from. It writes member, address
 * and cart rows straight into backend tables, then drives the order through the same URLs the
 * screens request. newMemberLoggedIn must run first: placeOrder looks up that member's address,
 * and moveTo only works on a placed order. All HTTP goes through get, which returns the whole
 * response body as one string.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.backend;

import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Orders the order and merchant tests start from: a fresh member, a cart, an address, a placed order. */
final class OrderFixtures {

	private OrderFixtures() {
	}

	/** A new member with one delivery address, logged in; returns the uid. */
	static int newMemberLoggedIn() throws Exception {
		int uid = backend().nextId("members", "uid");
		// The member code and the saved username are built the same way (uid 7 gives 13900001007),
		// so the stored login matches this row.
		backend().table("members").put(new JSONObject().put("uid", uid).put("memberCode", "1390000" + (1000 + uid))
				.put("password", "e14fcd72fc01736928c70c08a0328de5").put("kudiyuan", false).put("userType", false));
		// Address ids and memberID are stored as strings, while members holds the uid as a number.
		backend().table("addresses").put(new JSONObject().put("ID", String.valueOf(backend().nextId("addresses", "ID")))
				.put("memberID", String.valueOf(uid))
				.put("name", "王五").put("phone", "13912345678").put("sex", "先生").put("address", "3号楼2单元101")
				.put("xqName", "阳光花园").put("isDefault", "Y"));
		UserData user = new UserData();
		user.setUid(uid);
		user.setUsername("1390000" + (1000 + uid));
		user.setPassword("123456");
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return uid;
	}

	static void addToCart(int uid, int did, int pid, int count) throws Exception {
		backend().table("carts").put(new JSONObject().put("carid", backend().nextId("carts", "carid")).put("memberId", uid)
				.put("did", did).put("pid", pid).put("count", count).put("rlid", ""));
	}

	/** Places the member's cart at shop 1 (2 water + 1 noodles) as the order screen would; returns the orderID. */
	static String placeOrder(int uid, String payType) throws Exception {
		// Two cart lines at shop 1, product 1 twice and product 2 once, so the order holds two
		// goods lines.
		addToCart(uid, 1, 1, 2);
		addToCart(uid, 1, 2, 1);
		// The send time is URL-encoded because it is non-ASCII text inside a query string. The
		// empty yhCode and the empty faPiao and remark appended at the end place the order without
		// a coupon, invoice or remark.
		JSONObject reply = new JSONObject(get(Tmessage.ORDER_SUBMIT.replace("{uid}", uid + "").replace("{did}", "1")
				.replace("{sendtime}", URLEncoder.encode("尽快送达", "UTF-8")).replace("{addressID}", backend().find("addresses", "memberID", uid).getString("ID"))
				.replace("{paytype}", payType).replace("{yhCode}", "") + "&faPiao=&remark="));
		// getString throws a JSONException if the reply carries no orderID, so the test fails
		// here.
		return reply.getString("orderID");
	}

	/** Moves an order on as the shop and the member would: "10" confirmed, "3" sent, "7" received. */
	static void moveTo(String orderId, String status) throws Exception {
		get(Tmessage.ORDER_CONFIRM.replace("{orderid}", orderId));
		// Confirming always happens first. Any status other than "10" is then sent with send type
		// "1", so a value other than "10", "3" or "7" behaves like "3".
		if (!"10".equals(status)) {
			get(Tmessage.SEND_TYPE.replace("{orderId}", orderId).replace("{sendType}", "1"));
		}
		// Only "7" goes on to the member's receipt call after the send.
		if ("7".equals(status)) {
			get(Tmessage.ORDER_QUEREN.replace("{orderid}", orderId));
		}
	}

	static JSONObject order(String orderId) {
		return backend().find("orders", "orderID", orderId);
	}

	/** The order as its detail screen loads it (ORDER_ITEMS). */
	static JSONObject items(String orderId) throws Exception {
		return new JSONObject(get(Tmessage.ORDER_ITEMS.replace("{orderid}", orderId)));
	}

	/** A GET through the backend stand-in (http:// is pointed at it). */
	static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			// The \A delimiter makes the first token the entire stream. An empty body makes next()
			// throw NoSuchElementException, and an error status makes getInputStream throw an
			// IOException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
