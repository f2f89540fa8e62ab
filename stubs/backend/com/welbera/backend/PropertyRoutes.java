package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Property services: repairs, help requests, announcements, phone numbers, delivery addresses.
 * An address row: {ID, memberID, name, phone, sex, address, xqName, isDefault "Y"/"N"}; a member
 * has at most one default address.
 */
class PropertyRoutes {

	static void register(final Backend b) {
		// Delivery addresses. The app encodes name, sex, address and xqName twice.
		b.route("MyAccountXmlGenerator", "addressJson", r -> {
			String member = member(b, r.param("MemberID"));
			int page = Math.max(1, r.intParam("gotoPage")), size = r.intParam("pageSize");
			JSONArray datas = new JSONArray();
			int skip = (page - 1) * size;
			for (JSONObject row : rows(b.table("addresses"))) {
				if (member.equals(row.getString("memberID")) && skip-- <= 0 && datas.length() < size) {
					datas.put(row);
				}
			}
			return new JSONObject().put("code", "000000").put("message", "ok").put("datas", datas);
		});
		b.route("MyAccountXmlGenerator", "addressAddJson", r -> {
			String member = member(b, r.param("MemberID"));
			JSONObject row = new JSONObject().put("ID", String.valueOf(b.nextId("addresses", "ID")))
					.put("memberID", member).put("isDefault", "N");
			b.table("addresses").put(fill(row, r));
			if ("Y".equals(r.param("isDefault"))) {
				makeDefault(b, member, row.getString("ID"));
			}
			return Backend.reply("000000", "添加成功");
		});
		b.route("MyAccountXmlGenerator", "addressUpdateJson", r -> {
			JSONObject row = address(b, r.param("memberID"), r.param("ID"));
			fill(row, r);
			if ("Y".equals(r.param("isDefault"))) {
				makeDefault(b, row.getString("memberID"), row.getString("ID"));
			}
			return Backend.reply("000000", "修改成功");
		});
		b.route("MyAccountXmlGenerator", "addressSetIsDefault", r -> {
			JSONObject row = address(b, r.param("memberID"), r.param("addressId"));
			makeDefault(b, row.getString("memberID"), row.getString("ID"));
			return Backend.reply("000000", "设置成功");
		});
		b.route("MyAccountXmlGenerator", "addressDelJson", r -> {
			JSONObject row = address(b, r.param("MemberID"), r.param("addressID"));
			JSONArray addresses = b.table("addresses");
			for (int i = 0; i < addresses.length(); i++) {
				if (addresses.get(i) == row) {
					addresses.remove(i);
					break;
				}
			}
			return Backend.reply("000000", "删除成功");
		});
	}

	private static List<JSONObject> rows(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	/** The uid of a known member, else a 400. */
	private static String member(Backend b, String uid) {
		if (b.find("members", "uid", uid) == null) {
			throw new Backend.Status(400, "unknown member " + uid);
		}
		return uid;
	}

	/** The member's address with this ID, else a 400. */
	private static JSONObject address(Backend b, String uid, String id) {
		member(b, uid);
		JSONObject row = b.find("addresses", "ID", id);
		if (row == null || !uid.equals(row.optString("memberID"))) {
			throw new Backend.Status(400, "no address " + id + " of member " + uid);
		}
		return row;
	}

	/** Writes the sent fields into row; name, phone and address are required. */
	private static JSONObject fill(JSONObject row, Backend.Request r) throws Exception {
		String name = twice(r.param("name")), phone = r.param("phone"), address = twice(r.param("address"));
		if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
			throw new Backend.Status(400, "name, phone and address are required");
		}
		return row.put("name", name).put("phone", phone).put("address", address)
				.put("sex", twice(r.param("sex"))).put("xqName", twice(r.param("xqName")));
	}

	private static String twice(String once) throws Exception {
		return URLDecoder.decode(once, "UTF-8");
	}

	private static void makeDefault(Backend b, String member, String id) throws Exception {
		for (JSONObject row : rows(b.table("addresses"))) {
			if (member.equals(row.getString("memberID"))) {
				row.put("isDefault", id.equals(row.getString("ID")) ? "Y" : "N");
			}
		}
	}
}
