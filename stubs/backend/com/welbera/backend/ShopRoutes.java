package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, Community and shops: communities, shops, products, carts, reviews, favourites, coupons.
 * A cart row: {carid, memberId, did, pid, count, rlid ("" when the product has no rules)}.
 */
class ShopRoutes {

	static final String SERVLET = "http://www.community-shop.example/360duang/serviceServlet";
	private static final String[] PERKS = {"", "isFu", "isFa", "peisong"};

	static void register(final Backend b) {
		// Communities of a city, nearest first when a location "lng,lat" is sent (within 5 km).
		b.route("findmap", "xqlist", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject xq : Backend.rows(b.table("communities"))) {
				if (xq.getString("cityName").equals(r.param("cityName"))
						&& (r.param("location").isEmpty() || Backend.km(xq.getString("location"), r.param("location")) < 5)) {
					rows.add(xq);
				}
			}
			if (!r.param("location").isEmpty()) {
				Collections.sort(rows, (x, y) -> Double.compare(Backend.km(x.optString("location"), r.param("location")),
						Backend.km(y.optString("location"), r.param("location"))));
			}
			JSONArray buzdata = new JSONArray();
			for (JSONObject xq : Backend.page(rows, r)) {
				buzdata.put(new JSONObject().put("xqid", xq.getString("xqid")).put("xqname", xq.getString("xqname"))
						.put("pyname", xq.getString("pyname")).put("requrl", SERVLET
								+ "?serviceName=HomeService&medthodName=getHomePage&xqid=" + xq.getString("xqid")));
			}
			return new JSONObject().put("buzdata", buzdata).put("totalcount", rows.size());
		});
		// The three menus of a service's shop list: sort orders, perks and the service's categories.
		b.path("www.community-shop.example/360duang/360du/sort.json", r -> b.table("shopSorts"));
		b.route("dlshopmag", "profili", r -> b.table("shopPerks"));
		b.route("dlshopmag", "prosc", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject category : Backend.rows(b.table("shopCategories"))) {
				if (category.getString("serviceID").equals(r.param("scname"))) {
					list.put(category);
				}
			}
			return list;
		});
		// A service's shop list (the home page's service URL): its shops in the community, of the
		// chosen category ("0" all) and perk ("0" all), in the chosen order, one page.
		b.route("dlshopmag", "dlsmag", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject shop : Backend.rows(b.table("shops"))) {
				if (shop.getString("serviceID").equals(r.param("serviceID")) && shop.getString("xqid").equals(r.param("xqid"))
						&& (r.param("twoType").equals("0") || shop.optString("category").equals(r.param("twoType")))
						&& (r.intParam("fuliType") <= 0 || shop.optBoolean(PERKS[r.intParam("fuliType")]))) {
					rows.add(shop);
				}
			}
			Collections.sort(rows, (x, y) -> Double.compare(sortKey(b, x, r.intParam("sortType")), sortKey(b, y, r.intParam("sortType"))));
			return shopList(b, rows, r);
		});
		b.route("dlshopmag", "zddlmagTail", r -> {
			JSONObject shop = shop(b, r.param("DID"));
			JSONObject row = shopRow(b, shop);
			return new JSONObject().put("shopname", shop.getString("name")).put("clientlogo", row.getString("indeximg"))
					.put("companyaddress", shop.getString("address")).put("tel", shop.getString("phone"))
					.put("isFu", row.getString("isFu")).put("isFa", row.getString("isFa")).put("peisong", row.getString("peisong"))
					.put("sendPrice", shop.getDouble("sendPrice")).put("startSendPrice", shop.getDouble("startSendPrice"))
					.put("status", row.getString("status")).put("yhdetail", row.getJSONArray("yhdetail"));
		});
		// A shop's products by catalog (the product's type), cids numbered in order of first use.
		b.route("dlshopmag", "dlsprolist", r -> {
			int did = shop(b, r.param("did")).getInt("did");
			JSONArray catalogs = new JSONArray();
			Map<String, JSONArray> items = new HashMap<String, JSONArray>();
			for (JSONObject product : Backend.rows(b.table("products"))) {
				if (product.getInt("did") != did) {
					continue;
				}
				if (!items.containsKey(product.getString("type"))) {
					items.put(product.getString("type"), new JSONArray());
					catalogs.put(new JSONObject().put("cid", catalogs.length() + 1).put("catalog", product.getString("type"))
							.put("item", items.get(product.getString("type"))));
				}
				items.get(product.getString("type")).put(new JSONObject().put("pid", product.getInt("pid"))
						.put("imgurl", image("p" + product.getInt("pid"))).put("name", product.getString("name"))
						.put("sendCount", String.valueOf(product.optInt("sold"))).put("tuijianCount", String.valueOf(product.optInt("tuijian")))
						.put("price", product.getDouble("price")).put("inventory", String.valueOf(product.optInt("inventory")))
						.put("rule", rules(product)));
			}
			return catalogs;
		});
		b.route("dlshopmag", "plList", r -> {
			List<JSONObject> rows = reviews(b, shop(b, r.param("DID")).getInt("did"));
			JSONArray buzdata = new JSONArray();
			for (JSONObject review : Backend.page(rows, r)) {
				JSONObject member = b.find("members", "uid", review.getInt("uid"));
				buzdata.put(new JSONObject().put("claddtime", review.getString("claddtime")).put("pingjia", review.getString("pingjia"))
						.put("starcount", review.getString("starcount")).put("username", member.getString("memberCode"))
						.put("ding", new JSONArray()));
			}
			return new JSONObject().put("xjaverage", average(rows)).put("buzdata", buzdata).put("totalcount", rows.size());
		});
		// The same call saves a favourite shop and, when it is saved already, removes it.
		b.route("webService", "usershoucang", r -> {
			JSONObject shop = shop(b, r.param("did"));
			if (b.find("members", "uid", r.param("uid")) == null) {
				return Backend.reply("000002", "请先登录");
			}
			for (JSONObject favourite : Backend.rows(b.table("favourites"))) {
				if (favourite.getInt("memberId") == r.intParam("uid") && favourite.getInt("did") == shop.getInt("did")) {
					remove(b.table("favourites"), favourite);
					return Backend.reply("000000", "已取消收藏");
				}
			}
			b.table("favourites").put(new JSONObject().put("memberId", r.intParam("uid")).put("did", shop.getInt("did")));
			return Backend.reply("000000", "收藏成功");
		});
		b.route("dlshopmag", "userCollectList", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject favourite : Backend.rows(b.table("favourites"))) {
				if (favourite.getInt("memberId") == r.intParam("memberId")) {
					rows.add(b.find("shops", "did", favourite.getInt("did")));
				}
			}
			return shopList(b, rows, r);
		});
		// Coupons: haveGeted is the claimed share in percent; a member claims each coupon once.
		b.route("CouponService", "getAllCoupons", r -> {
			JSONArray datas = new JSONArray();
			for (JSONObject coupon : Backend.rows(b.table("coupons"))) {
				datas.put(new JSONObject().put("pcid", coupon.getString("pcid")).put("yhName", coupon.getString("yhName"))
						.put("ysMoney", coupon.getString("ysMoney")).put("startMoney", coupon.getString("startMoney"))
						.put("startTime", coupon.getString("startTime")).put("endTime", coupon.getString("endTime"))
						.put("userScope", coupon.getString("userScope")).put("photo", image("coupon" + coupon.getString("pcid")))
						.put("haveGeted", claims(b, coupon.getString("pcid"), -1) * 100 / coupon.getInt("total")));
			}
			return new JSONObject().put("datas", datas);
		});
		b.route("CouponService", "receiveCoupon", r -> {
			JSONObject coupon = b.find("coupons", "pcid", r.param("yhclid"));
			if (b.find("members", "uid", r.param("memberId")) == null || coupon == null) {
				return Backend.reply("000001", "优惠券不存在");
			}
			if (claims(b, coupon.getString("pcid"), r.intParam("memberId")) > 0) {
				return Backend.reply("000001", "您已领取过该优惠券");
			}
			if (claims(b, coupon.getString("pcid"), -1) >= coupon.getInt("total")) {
				return Backend.reply("000001", "优惠券已领完");
			}
			String yhCode = "YH" + b.nextId("claims", "id");
			b.table("claims").put(new JSONObject().put("id", b.nextId("claims", "id")).put("yhCode", yhCode)
					.put("memberId", r.intParam("memberId")).put("pcid", coupon.getString("pcid")).put("useStatus", "0"));
			JSONObject shop = b.find("shops", "did", coupon.getInt("did"));
			JSONObject datas = new JSONObject().put("did", String.valueOf(shop.getInt("did")))
					.put("yhLevel", coupon.getInt("yhLevel")).put("startSendPrice", String.valueOf(shop.getDouble("startSendPrice")));
			if (coupon.getInt("yhLevel") == 1) {
				datas.put("goodsId", coupon.getString("goodsId")).put("pic", image("p" + coupon.getString("goodsId")));
			}
			return Backend.reply("000000", "领取成功").put("datas", datas);
		});
		// A coupon's product; type carries the product's rules as JSON text.
		b.route("dlshopmag", "productlist", r -> {
			JSONObject product = b.find("products", "pid", r.param("productID"));
			if (product == null) {
				return new JSONArray();
			}
			return new JSONArray().put(new JSONObject().put("pid", String.valueOf(product.getInt("pid")))
					.put("name", product.getString("name")).put("desc", product.optString("desc"))
					.put("price", String.valueOf(product.getDouble("price"))).put("type", rules(product).toString())
					.put("imgs", new JSONArray().put(image("p" + product.getInt("pid")))));
		});
		// A member's claimed coupons with the given useStatus ("0" unused, "1" used).
		b.route("CouponService", "mineCoupons", r -> {
			JSONArray datas = new JSONArray();
			for (JSONObject claim : Backend.rows(b.table("claims"))) {
				if (claim.getInt("memberId") == r.intParam("memberId") && claim.getString("useStatus").equals(r.param("useStatus"))) {
					datas.put(myCoupon(b, claim));
				}
			}
			return new JSONObject().put("code", "000000").put("datas", datas);
		});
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
			double line = Backend.money(product.getDouble("price") * row.getInt("count"));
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
		return new JSONObject().put("xitem", items).put("totalPrice", Backend.money(total));
	}

	static String image(String name) {
		return "http://www.community-shop.example/360duang/img/" + name + ".png";
	}

	static JSONObject shop(Backend b, String did) {
		JSONObject shop = b.find("shops", "did", did);
		if (shop == null) {
			throw new Backend.Status(404, "no shop " + did);
		}
		return shop;
	}

	private static double sortKey(Backend b, JSONObject shop, int sortType) {
		switch (sortType) {
		case 1:
			return -shop.optInt("soldcount");
		case 2:
			return -average(reviews(b, shop.optInt("did")));
		case 3:
			return shop.optDouble("startSendPrice");
		default:
			return shop.optInt("did");
		}
	}

	/** A shop as the shop lists show it; evaluate is the average of its reviews. */
	static JSONObject shopRow(Backend b, JSONObject shop) throws Exception {
		return new JSONObject().put("name", shop.getString("name")).put("did", String.valueOf(shop.getInt("did")))
				.put("indeximg", image("shop" + shop.getInt("did"))).put("desc", shop.optString("desc"))
				.put("soldcount", String.valueOf(shop.optInt("soldcount"))).put("sendCount", String.valueOf(shop.optInt("soldcount")))
				.put("startSendPrice", shop.getDouble("startSendPrice")).put("sendPrice", shop.getDouble("sendPrice"))
				.put("evaluate", average(reviews(b, shop.getInt("did")))).put("status", shop.optString("status", "营业中"))
				.put("isFu", String.valueOf(shop.optBoolean("isFu"))).put("isFa", String.valueOf(shop.optBoolean("isFa")))
				.put("peisong", String.valueOf(shop.optBoolean("peisong")))
				.put("yhdetail", shop.has("yhdetail") ? shop.getJSONArray("yhdetail") : new JSONArray());
	}

	static JSONObject shopList(Backend b, List<JSONObject> rows, Backend.Request r) throws Exception {
		JSONArray buzdata = new JSONArray();
		for (JSONObject shop : Backend.page(rows, r)) {
			buzdata.put(shopRow(b, shop));
		}
		return new JSONObject().put("buzdata", buzdata).put("totalcount", rows.size());
	}

	static List<JSONObject> reviews(Backend b, int did) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject review : Backend.rows(b.table("reviews"))) {
			if (review.optInt("did") == did) {
				rows.add(review);
			}
		}
		return rows;
	}

	static double average(List<JSONObject> reviews) {
		double sum = 0;
		for (JSONObject review : reviews) {
			sum += review.optDouble("starcount");
		}
		return reviews.isEmpty() ? 0 : Backend.money(sum / reviews.size());
	}

	/** How many claims a coupon has, by one member (or by everyone for memberId -1). */
	static int claims(Backend b, String pcid, int memberId) {
		int count = 0;
		for (JSONObject claim : Backend.rows(b.table("claims"))) {
			if (claim.optString("pcid").equals(pcid) && (memberId == -1 || claim.optInt("memberId") == memberId)) {
				count++;
			}
		}
		return count;
	}

	/** A claimed coupon with its shop and the days left until its end date. */
	static JSONObject myCoupon(Backend b, JSONObject claim) throws Exception {
		JSONObject coupon = b.find("coupons", "pcid", claim.getString("pcid"));
		JSONObject shop = b.find("shops", "did", coupon.getInt("did"));
		Date end = new SimpleDateFormat("yyyy-MM-dd").parse(coupon.getString("endTime"));
		long days = (end.getTime() - System.currentTimeMillis()) / 86400000L + 1;
		return new JSONObject().put("yhCode", claim.getString("yhCode")).put("yhName", coupon.getString("yhName"))
				.put("businessName", shop.getString("name")).put("ysMoney", coupon.getString("ysMoney"))
				.put("startMoney", coupon.getString("startMoney")).put("startTime", coupon.getString("startTime"))
				.put("endTime", coupon.getString("endTime")).put("expiredDay", String.valueOf(Math.max(days, 0)))
				.put("isExpired", days > 0 ? "N" : "Y").put("ysTypeName", coupon.getInt("yhLevel") == 1 ? "商品券" : "店铺券");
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
}
