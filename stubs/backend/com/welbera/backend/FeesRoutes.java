/*
 * Adds the fee and meter-reading routes to the shared Backend and registers the "SH" and "WYF"
 * payment prefixes. Utility bills are created by payFee from two months of readings saved through
 * saveCBYValues. Property fees go from addToWYFeeCar into a one-per-member cart, from paymentWyFee
 * into an owing bill, and from feePaid to paid. Addresses, rooms and companies are joined through
 * xhid and xqBranchcode.
 */
package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Backend stand-in, Fees and meter reading: utility bills, property fees, their addresses, meter readings.
 * feesCompanies {wyBranchcode, wyName, cityName, xqitem [{xqBranchcode, xqname, wyFee (yuan per m²
 * a month), cleaningFee, safeFee, rubbishFee (yuan a month)}]}; feesRooms {xhid, xqBranchcode,
 * builde, unitNo, houseNo, area, houserName}; feesAddresses {hmid, memberID, nickName, phone, xhid,
 * isDefault}: the pay addresses both bills use; feesMeterTypes {cbtype, cbtypeName, ctid, unit,
 * price}; feesMeterReaders {memberId, xqBranchcode, buidNos}; feesMeterReadings {memberId, xhid,
 * cbtype, month, value}; feesUtilityBills {prid, xhid, AccountTime, JFmoney, paid, payTime}: a
 * month's bill is the metered use since the month before times each type's price, paid as "SH"+prid;
 * feesCarts: a member's property fee awaiting payment; feesBills {wyfid, status "2" owing, "1" paid
 * as "WYF"+wyfid, ...}.
 */
class FeesRoutes {

	static void register(final Backend b) {
		// Backend.paid cuts the trade number at its first digit, so "SH12" reaches billPaid with
		// prid 12 and "WYF3" reaches feePaid with wyfid 3.
		b.onPaid("SH", tradeNo -> billPaid(b, tradeNo));
		b.onPaid("WYF", tradeNo -> feePaid(b, tradeNo));
		b.route("PaymentWater", "WyXqList", r -> {
			JSONArray datas = new JSONArray();
			JSONArray companies = b.table("feesCompanies");
			for (int i = 0; i < companies.length(); i++) {
				JSONObject company = companies.getJSONObject(i);
				if (company.getString("cityName").equals(r.param("cityName"))) {
					JSONArray items = new JSONArray();
					JSONArray estates = company.getJSONArray("xqitem");
					for (int j = 0; j < estates.length(); j++) {
						items.put(copy(estates.getJSONObject(j), "xqBranchcode", "xqname"));
					}
					datas.put(copy(company, "wyBranchcode", "wyName").put("xqitem", items));
				}
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});
		b.route("PaymentWater", "gethouseNo", r -> {
			JSONObject room = room(b, r.param("xqBranchcode"), r.param("builde"), r.param("UnitNo"), r.param("houseNo"));
			if (room == null) {
				return Backend.reply("000001", "未找到该房间，请核对楼栋、单元和房号");
			}
			return Backend.reply("000000", "ok").put("datas", new JSONObject().put("xhid", room.getString("xhid")));
		});
		// The app reads no body here: a refusal is an HTTP error, which it shows as "操作失败".
		b.route("PaymentWater", "addWaterAddress", r -> {
			JSONObject address = new JSONObject().put("hmid", String.valueOf(b.nextId("feesAddresses", "hmid")))
					.put("memberID", r.param("memberID"));
			saveAddress(b, r, address);
			// The first address a member adds becomes the default, and later ones are "N".
			address.put("isDefault", defaultAddress(b, r.param("memberID")) == null ? "Y" : "N");
			b.table("feesAddresses").put(address);
			return Backend.reply("000000", "添加成功");
		});
		b.route("PaymentWater", "updateAddress", r -> {
			saveAddress(b, r, ownAddress(b, r.param("hmid"), r.param("memberID")));
			return Backend.reply("000000", "修改成功");
		});
		b.route("PaymentWater", "addressList", r -> {
			JSONArray datas = new JSONArray();
			JSONArray addresses = b.table("feesAddresses");
			for (int i = 0; i < addresses.length(); i++) {
				if (addresses.getJSONObject(i).getString("memberID").equals(r.param("memberID"))) {
					datas.put(addressFields(b, addresses.getJSONObject(i)));
				}
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});
		b.route("PaymentWater", "addressSetIsDefault", r -> {
			JSONObject chosen = ownAddress(b, r.param("hmid"), r.param("memberID"));
			JSONObject old = defaultAddress(b, r.param("memberID"));
			if (old != null) {
				old.put("isDefault", "N");
			}
			chosen.put("isDefault", "Y");
			return Backend.reply("000000", "设置成功");
		});
		b.route("PaymentWater", "delAddress", r -> {
			JSONArray addresses = b.table("feesAddresses");
			for (int i = 0; i < addresses.length(); i++) {
				if (addresses.getJSONObject(i).getString("hmid").equals(r.param("hmid"))) {
					addresses.remove(i);
					return Backend.reply("000000", "删除成功");
				}
			}
			throw new Backend.Status(404, "no address " + r.param("hmid"));
		});
		b.route("PaymentWater", "getDefaultAddress", r -> {
			JSONObject address = defaultAddress(b, r.param("memberID"));
			if (address == null) {
				return Backend.reply("000002", "请先添加缴费地址");
			}
			return addressFields(b, address).put("code", "000000").put("message", "ok");
		});
		b.route("PaymentWater", "payFee", r -> {
			JSONObject room = b.find("feesRooms", "xhid", r.param("xhid"));
			YearMonth month = month(r.param("AccountTime"));
			if (room == null || month == null) {
				return Backend.reply("000001", "请选择缴费地址和月份").put("JFmoney", "").put("prid", 0).put("wyName", "");
			}
			String wyName = company(b, room.getString("xqBranchcode")).getString("wyName");
			double money = 0;
			boolean metered = false;
			JSONArray types = b.table("feesMeterTypes");
			for (int i = 0; i < types.length(); i++) {
				JSONObject type = types.getJSONObject(i);
				JSONObject now = reading(b, room.getString("xhid"), type.getString("cbtype"), month);
				// A type counts only when both this month and the month before have a reading.
				// With readings 100 and 112 at price 3.5, the amount is 12 × 3.5 = 42.00.
				JSONObject before = reading(b, room.getString("xhid"), type.getString("cbtype"), month.minusMonths(1));
				if (now != null && before != null) {
					metered = true;
					money += (now.getInt("value") - before.getInt("value")) * type.getDouble("price");
				}
			}
			if (!metered) {
				return Backend.reply("000000", "该月尚未抄表").put("JFmoney", "").put("prid", 0).put("wyName", wyName);
			}
			// At most one bill exists per room and month, and a later query reuses it.
			JSONObject bill = where(b, "feesUtilityBills", "xhid", room.getString("xhid"), "AccountTime", month.toString());
			if (bill == null) {
				bill = new JSONObject().put("prid", b.nextId("feesUtilityBills", "prid")).put("xhid", room.getString("xhid"))
						.put("AccountTime", month.toString()).put("paid", false).put("payTime", "");
				b.table("feesUtilityBills").put(bill);
			}
			// JFmoney is recomputed on every query, even for a bill already paid.
			bill.put("JFmoney", String.format("%.2f", money));
			return Backend.reply("000000", "ok").put("JFmoney", bill.getString("JFmoney")).put("prid", bill.getInt("prid"))
					.put("wyName", wyName);
		});
		b.route("PaymentWater", "historyAccountTime", r -> {
			JSONArray datas = new JSONArray();
			JSONArray bills = b.table("feesUtilityBills");
			for (int i = 0; i < bills.length(); i++) {
				JSONObject bill = bills.getJSONObject(i);
				if (bill.getBoolean("paid") && where(b, "feesAddresses", "memberID", r.param("memberID"), "xhid", bill.getString("xhid")) != null) {
					datas.put(copy(bill, "AccountTime", "JFmoney", "payTime"));
				}
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});

		b.route("PropertyCosts", "findBuildByXq", r -> roomValues(b, r.param("xqid"), null, null, "builde", "builde"));
		b.route("PropertyCosts", "findUnitNoByXqBuild", r -> roomValues(b, r.param("xqid"), r.param("buildNo"), null, "unitNo", "unitNo"));
		b.route("PropertyCosts", "findhouseByXqBuildUnitNo", r -> roomValues(b, r.param("xqid"), r.param("buildNo"), r.param("unitNo"), "houseNo", "house"));
		b.route("PropertyCosts", "addToWYFeeCar", r -> {
			JSONObject room = room(b, r.param("xqid"), r.param("buildNo"), r.param("unitNo"), r.param("houseNo"));
			if (room == null || !company(b, r.param("xqid")).getString("wyBranchcode").equals(r.param("wyBranchCode"))
					|| member(b, r.param("memberId")) == null) {
				return Backend.reply("000001", "缴费地址不存在");
			}
			YearMonth start = month(r.param("startDate"));
			YearMonth end = month(r.param("endDate"));
			if (start == null || end == null || end.isBefore(start)) {
				return Backend.reply("000002", "请选择正确的起始和结束账期");
			}
			JSONObject rates = estate(b, r.param("xqid"));
			// until counts whole months between start and end, so +1 includes both ends. The same
			// month gives 1. Three months with area 80 and wyFee 1.5 gives 80 × 1.5 × 3 = 360.00
			// before the flat fees.
			long months = start.until(end, java.time.temporal.ChronoUnit.MONTHS) + 1;
			double area = room.getDouble("area");
			double wyFee = area * rates.getDouble("wyFee") * months;
			double cleaning = rates.getDouble("cleaningFee") * months;
			double safe = rates.getDouble("safeFee") * months;
			double rubbish = rates.getDouble("rubbishFee") * months;
			// Any earlier cart of this member is dropped first, so each member holds at most one.
			removeCart(b, r.param("memberId"));
			b.table("feesCarts").put(new JSONObject().put("carid", String.valueOf(b.nextId("feesCarts", "carid")))
					.put("memberId", r.param("memberId")).put("xhid", room.getString("xhid"))
					.put("startDate", start.toString()).put("endDate", end.toString())
					.put("area", room.getString("area")).put("houserName", room.getString("houserName"))
					.put("wyFee", rates.getString("wyFee")).put("wyFeeMoney", String.format("%.2f", wyFee))
					.put("cleaningFee", String.format("%.2f", cleaning)).put("safeFee", String.format("%.2f", safe))
					.put("rubbishFee", String.format("%.2f", rubbish))
					.put("totalMoney", String.format("%.2f", wyFee + cleaning + safe + rubbish)));
			return Backend.reply("000000", "ok");
		});
		b.route("PropertyCosts", "queryNeedPayInfo", r -> {
			JSONObject cart = b.find("feesCarts", "memberId", r.param("memberId"));
			if (cart == null) {
				return Backend.reply("000001", "暂无待缴物业费");
			}
			return Backend.reply("000000", "ok").put("datas", copy(cart, "area", "carid", "cleaningFee", "houserName",
					"rubbishFee", "safeFee", "totalMoney", "wyFee", "startDate", "endDate"));
		});
		b.route("PropertyCosts", "paymentWyFee", r -> {
			JSONObject cart = b.find("feesCarts", "carid", r.param("carid"));
			if (cart == null || !cart.getString("memberId").equals(r.param("memberId"))) {
				return Backend.reply("000001", "缴费单不存在");
			}
			int wyfid = b.nextId("feesBills", "wyfid");
			JSONObject room = b.find("feesRooms", "xhid", cart.getString("xhid"));
			b.table("feesBills").put(new JSONObject().put("wyfid", wyfid).put("xhid", cart.getString("xhid"))
					.put("memberId", r.param("memberId")).put("status", "2").put("payerName", "")
					.put("getPayCompany", company(b, room.getString("xqBranchcode")).getString("wyName"))
					.put("userName", cart.getString("houserName")).put("area", cart.getString("area"))
					.put("startDate", cart.getString("startDate")).put("endDate", cart.getString("endDate"))
					.put("wyFee", cart.getString("wyFeeMoney")).put("cleaningFee", cart.getString("cleaningFee"))
					.put("safeFee", cart.getString("safeFee")).put("rubbishFee", cart.getString("rubbishFee"))
					.put("realFee", cart.getString("totalMoney")));
			// The cart becomes an owing bill with status "2". The member's cart is removed only
			// after the bill has copied its amounts.
			removeCart(b, r.param("memberId"));
			return Backend.reply("000000", "ok").put("wyfid", String.valueOf(wyfid));
		});
		b.route("PropertyCosts", "historyWYFRecord", r -> {
			JSONObject address = b.find("feesAddresses", "hmid", r.param("hmid"));
			JSONArray datas = new JSONArray();
			JSONArray bills = b.table("feesBills");
			for (int i = 0; address != null && i < bills.length(); i++) {
				JSONObject bill = bills.getJSONObject(i);
				if (bill.getString("xhid").equals(address.getString("xhid")) && bill.getString("status").equals(r.param("status"))) {
					datas.put(copy(bill, "area", "cleaningFee", "endDate", "getPayCompany", "payerName", "realFee",
							"rubbishFee", "safeFee", "startDate", "userName", "wyFee"));
				}
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});

		b.route("CBYReaderService", "queryBuidNoByMemberId", r -> {
			JSONObject reader = b.find("feesMeterReaders", "memberId", r.param("memberId"));
			if (reader == null) {
				return Backend.reply("000001", "您不是抄表员").put("datas", new JSONArray());
			}
			JSONArray datas = new JSONArray();
			for (int i = 0; i < reader.getJSONArray("buidNos").length(); i++) {
				datas.put(new JSONObject().put("buidNo", reader.getJSONArray("buidNos").getString(i)));
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});
		b.route("CBYReaderService", "queryCBYTableTypes", r -> {
			if (b.find("feesMeterReaders", "memberId", r.param("memberId")) == null) {
				return Backend.reply("000001", "您不是抄表员").put("datas", new JSONArray());
			}
			JSONArray datas = new JSONArray();
			JSONArray types = b.table("feesMeterTypes");
			for (int i = 0; i < types.length(); i++) {
				datas.put(copy(types.getJSONObject(i), "cbtype", "cbtypeName", "ctid", "unit"));
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});
		b.route("CBYReaderService", "queryUnit", r -> {
			JSONObject reader = b.find("feesMeterReaders", "memberId", r.param("memberId"));
			JSONArray datas = new JSONArray();
			// The building's rooms grouped by unit, each unit's list filled in place.
			JSONObject units = new JSONObject();
			JSONArray rooms = b.table("feesRooms");
			for (int i = 0; i < rooms.length(); i++) {
				JSONObject room = rooms.getJSONObject(i);
				String unitNo = room.getString("unitNo");
				if (room.getString("builde").equals(r.param("buidNo")) && reads(reader, room.getString("xqBranchcode"), room.getString("builde"))) {
					if (!units.has(unitNo)) {
						units.put(unitNo, new JSONArray());
						datas.put(new JSONObject().put("unitNo", unitNo).put("houseNos", units.get(unitNo)));
					}
					units.getJSONArray(unitNo).put(new JSONObject().put("houseNo", room.getString("houseNo")).put("xhid", room.getString("xhid")));
				}
			}
			return Backend.reply("000000", "ok").put("datas", datas);
		});
		b.route("CBYReaderService", "saveCBYValues", r -> {
			JSONObject reader = b.find("feesMeterReaders", "memberId", r.param("memberId"));
			JSONObject room = b.find("feesRooms", "xhid", r.param("xhid"));
			if (room == null || !reads(reader, room.getString("xqBranchcode"), room.getString("builde"))) {
				return Backend.reply("000001", "请选择您负责的门牌号");
			}
			if (b.find("feesMeterTypes", "cbtype", r.param("cbtype")) == null || month(r.param("month")) == null) {
				return Backend.reply("000002", "抄表类型或月份有误");
			}
			if (!r.param("value").matches("\\d{6}")) {
				return Backend.reply("000003", "请输入6位读数");
			}
			JSONObject saved = reading(b, r.param("xhid"), r.param("cbtype"), month(r.param("month")));
			if (saved == null) {
				saved = new JSONObject().put("xhid", r.param("xhid")).put("cbtype", r.param("cbtype")).put("month", r.param("month"));
				b.table("feesMeterReadings").put(saved);
			}
			saved.put("memberId", reader.getInt("memberId")).put("value", r.param("value"));
			return Backend.reply("000000", "抄表成功");
		});
	}

	/** The payment notice for a utility bill, "SH"+prid. */
	static void billPaid(Backend b, String tradeNo) throws Exception {
		JSONObject bill = b.find("feesUtilityBills", "prid", tradeNo.substring("SH".length()));
		if (bill != null) {
			bill.put("paid", true).put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
	}

	/** The payment notice for a property fee, "WYF"+wyfid: the owed fee becomes paid. */
	static void feePaid(Backend b, String tradeNo) throws Exception {
		JSONObject bill = b.find("feesBills", "wyfid", tradeNo.substring("WYF".length()));
		if (bill != null) {
			// payerName is the paying member's memberCode, looked up through the bill's memberId.
			bill.put("status", "1").put("payerName", member(b, bill.getString("memberId")).getString("memberCode"));
		}
	}

	private static JSONObject member(Backend b, String uid) {
		return b.find("members", "uid", uid);
	}

	/** Whether the meter reader (or null) reads the building of that estate. */
	private static boolean reads(JSONObject reader, String xqBranchcode, String builde) throws Exception {
		if (reader == null || !reader.getString("xqBranchcode").equals(xqBranchcode)) {
			return false;
		}
		for (int i = 0; i < reader.getJSONArray("buidNos").length(); i++) {
			if (reader.getJSONArray("buidNos").getString(i).equals(builde)) {
				return true;
			}
		}
		return false;
	}

	private static YearMonth month(String text) {
		try {
			return YearMonth.parse(text);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private static JSONObject room(Backend b, String xq, String builde, String unitNo, String houseNo) throws Exception {
		return where(b, "feesRooms", "xqBranchcode", xq, "builde", builde, "unitNo", unitNo, "houseNo", houseNo);
	}

	/** The first row of table whose fields (named, then their values, in pairs) hold those values, or null. */
	private static JSONObject where(Backend b, String table, String... pairs) throws Exception {
		JSONArray rows = b.table(table);
		for (int i = 0; i < rows.length(); i++) {
			boolean all = true;
			for (int j = 0; j < pairs.length; j += 2) {
				// &= keeps checking every pair, and a single mismatch leaves all false.
				all &= rows.getJSONObject(i).optString(pairs[j]).equals(pairs[j + 1]);
			}
			if (all) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** The named fields of row, as strings. */
	private static JSONObject copy(JSONObject row, String... keys) throws Exception {
		JSONObject copy = new JSONObject();
		for (String key : keys) {
			copy.put(key, row.getString(key));
		}
		return copy;
	}

	/** {datas:[{name: value}]}: the distinct values of field among an estate's rooms, narrowed by building and unit. */
	private static JSONObject roomValues(Backend b, String xq, String builde, String unitNo, String field, String name) throws Exception {
		JSONArray datas = new JSONArray();
		JSONArray rooms = b.table("feesRooms");
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (int i = 0; i < rooms.length(); i++) {
			JSONObject room = rooms.getJSONObject(i);
			if (room.getString("xqBranchcode").equals(xq) && (builde == null || room.getString("builde").equals(builde))
					&& (unitNo == null || room.getString("unitNo").equals(unitNo)) && seen.add(room.getString(field))) {
				datas.put(new JSONObject().put(name, room.getString(field)));
			}
		}
		return Backend.reply("000000", "ok").put("datas", datas);
	}

	/** The company that manages an estate, or null. */
	private static JSONObject company(Backend b, String xqBranchcode) throws Exception {
		JSONArray companies = b.table("feesCompanies");
		for (int i = 0; i < companies.length(); i++) {
			if (estate(companies.getJSONObject(i), xqBranchcode) != null) {
				return companies.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject estate(Backend b, String xqBranchcode) throws Exception {
		JSONObject company = company(b, xqBranchcode);
		return company == null ? null : estate(company, xqBranchcode);
	}

	private static JSONObject estate(JSONObject company, String xqBranchcode) throws Exception {
		JSONArray estates = company.getJSONArray("xqitem");
		for (int j = 0; j < estates.length(); j++) {
			if (estates.getJSONObject(j).getString("xqBranchcode").equals(xqBranchcode)) {
				return estates.getJSONObject(j);
			}
		}
		return null;
	}

	/**
	 * Checks and stores an address form: a room of the chosen estate, the estate of the chosen
	 * company; each code is sent again on an edit.
	 */
	private static void saveAddress(Backend b, Backend.Request r, JSONObject address) throws Exception {
		String xhid = r.param("xhID");
		JSONObject room = b.find("feesRooms", "xhid", xhid);
		if (member(b, r.param("memberID")) == null || r.param("nickName").isEmpty() || room == null
				|| !r.param("xqID").equals(room.getString("xqBranchcode"))
				|| !r.param("wyBranchcode").equals(company(b, room.getString("xqBranchcode")).getString("wyBranchcode"))) {
			throw new Backend.Status(400, "address refused");
		}
		address.put("nickName", r.param("nickName")).put("phone", r.param("phone")).put("xhid", xhid);
	}

	private static JSONObject ownAddress(Backend b, String hmid, String memberID) {
		JSONObject address = b.find("feesAddresses", "hmid", hmid);
		if (address == null || !address.optString("memberID").equals(memberID)) {
			throw new Backend.Status(404, "no address " + hmid);
		}
		return address;
	}

	private static JSONObject defaultAddress(Backend b, String memberID) throws Exception {
		return where(b, "feesAddresses", "memberID", memberID, "isDefault", "Y");
	}

	/** An address as the app reads it: the room, estate and company written out. */
	private static JSONObject addressFields(Backend b, JSONObject address) throws Exception {
		JSONObject room = b.find("feesRooms", "xhid", address.getString("xhid"));
		JSONObject company = company(b, room.getString("xqBranchcode"));
		return new JSONObject().put("hmid", address.getString("hmid")).put("nickName", address.getString("nickName"))
				.put("phone", address.getString("phone")).put("isDefault", address.getString("isDefault"))
				.put("xhid", room.getString("xhid")).put("builde", room.getString("builde"))
				.put("UnitNo", room.getString("unitNo")).put("houseNo", room.getString("houseNo"))
				.put("xqid", room.getString("xqBranchcode"))
				.put("xqName", estate(company, room.getString("xqBranchcode")).getString("xqname"))
				.put("wyBranchcode", company.getString("wyBranchcode")).put("wyName", company.getString("wyName"));
	}

	private static JSONObject reading(Backend b, String xhid, String cbtype, YearMonth month) throws Exception {
		return where(b, "feesMeterReadings", "xhid", xhid, "cbtype", cbtype, "month", month.toString());
	}

	private static void removeCart(Backend b, String memberId) throws Exception {
		JSONArray carts = b.table("feesCarts");
		// The loop runs backwards so that removing a row does not shift the rows still to be
		// checked.
		for (int i = carts.length() - 1; i >= 0; i--) {
			if (carts.getJSONObject(i).getString("memberId").equals(memberId)) {
				carts.remove(i);
			}
		}
	}
}
