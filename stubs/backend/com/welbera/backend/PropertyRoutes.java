package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in, Property services: repairs, help requests, announcements, phone numbers, delivery addresses.
 * An address row: {ID, memberID, name, phone, sex, address, xqName, isDefault "Y"/"N"}; a member
 * has at most one default address.
 */
class PropertyRoutes {

	static void register(final Backend b) {
		// The property hub's menu, in the order of the screens its rows open.
		b.path("www.data-host.example/app/wuye_data.json", r -> b.table("propertyMenu"));
		// Categories: classification 1 repair, 2 help, 3 life payment; value is the baseType.
		b.route("PropertyService", "propertyRepair", r -> list(where(b.table("propertyCategories"), "classification",
				r.param("classification"))));
		b.route("PropertyService", "announcement", r -> list(where(b.table("propertyAnnouncements"), "xqid", r.param("xqid"))));
		b.route("PropertyService", "commonPhone", r -> list(where(b.table("propertyPhones"), "xqid", r.param("xqid"))));
		// An attachment of the request that will be published with the same uuid.
		b.route("PropertyService", "uploadAccessory2", r -> {
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0 || r.param("uuid").isEmpty()) {
				return Backend.reply("000001", "没有收到文件");
			}
			String url = "http://api.repair-service.example/upload/" + r.param("uuid") + "/" + r.fileNames.get("file");
			b.table("propertyAccessories").put(new JSONObject().put("uuid", r.param("uuid")).put("fileUrl", url)
					.put("data", Base64.getEncoder().encodeToString(file)));
			return Backend.reply("000000", "上传成功").put("fileUrl", url);
		});
		b.route("PropertyService", "propertyReleaseInfo", r -> {
			String member = member(b, r.param("memberId"));
			if (category(b, r.param("classification"), r.param("baseType")) == null
					|| !r.param("reservationTime").matches("\\d+") || r.param("repairContent").trim().isEmpty()
					|| r.param("uuid").isEmpty() || b.find("communities", "xqid", r.param("xqid")) == null) {
				throw new Backend.Status(400, "incomplete request");
			}
			address(b, member, r.param("addressId"));
			String pbID = String.valueOf(b.nextId("propertyRequests", "pbID"));
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			b.table("propertyRequests").put(new JSONObject().put("pbID", pbID).put("memberId", member)
					.put("classification", r.param("classification")).put("baseType", r.param("baseType"))
					.put("xqid", r.param("xqid")).put("addressId", r.param("addressId")).put("uuid", r.param("uuid"))
					.put("reservationTime", r.param("reservationTime")).put("RepairContent", r.param("repairContent"))
					.put("repairTime", now));
			b.table("propertyStatuses").put(new JSONObject().put("pbID", pbID).put("content", "已提交，等待物业受理")
					.put("statusTime", now));
			return Backend.reply("000000", "发布成功").put("pbId", pbID);
		});
		// A member's requests of one category, newest first, with their attachments by kind.
		b.route("PropertyService", "releaseHistoryList", r -> {
			if (b.find("members", "uid", r.param("memberId")) == null) {
				return new JSONObject().put("success", "no").put("message", "用户不存在");
			}
			List<JSONObject> datas = new ArrayList<JSONObject>();
			for (JSONObject row : where(b.table("propertyRequests"), "memberId", r.param("memberId"))) {
				if (row.getString("classification").equals(r.param("classification"))
						&& row.getString("baseType").equals(r.param("baseType"))) {
					JSONObject item = new JSONObject().put("pbID", row.get("pbID")).put("uuid", row.get("uuid"))
							.put("RepairContent", row.get("RepairContent")).put("repairTime", row.get("repairTime"))
							.put("images", new JSONArray()).put("videos", new JSONArray()).put("voices", new JSONArray());
					for (JSONObject file : where(b.table("propertyAccessories"), "uuid", row.getString("uuid"))) {
						String url = file.getString("fileUrl");
						item.getJSONArray(url.endsWith(".mp4") ? "videos" : url.endsWith(".mp3") ? "voices" : "images").put(url);
					}
					datas.add(0, item);
				}
			}
			return list(datas);
		});
		// A request's status timeline, newest first.
		b.route("PropertyService", "statusTracking", r -> {
			if (b.find("propertyRequests", "pbID", r.param("pbID")) == null) {
				throw new Backend.Status(400, "no request " + r.param("pbID"));
			}
			List<JSONObject> statuses = where(b.table("propertyStatuses"), "pbID", r.param("pbID"));
			Collections.reverse(statuses);
			return new JSONArray(statuses);
		});
		// Delivery addresses. The app encodes name, sex, address and xqName twice.
		b.route("MyAccountXmlGenerator", "addressJson", r -> {
			String member = member(b, r.param("MemberID"));
			int page = Math.max(1, r.intParam("gotoPage")), size = r.intParam("pageSize");
			List<JSONObject> mine = where(b.table("addresses"), "memberID", member);
			List<JSONObject> datas = mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size));
			return new JSONObject().put("code", "000000").put("message", "ok").put("datas", new JSONArray(datas));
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

	/** The rows of table whose field is value, in table order. */
	private static List<JSONObject> where(JSONArray table, String field, String value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < table.length(); i++) {
			if (value.equals(table.optJSONObject(i).optString(field))) {
				rows.add(table.optJSONObject(i));
			}
		}
		return rows;
	}

	/** The list replies of the property service: {success, message, datas}. */
	private static JSONObject list(List<JSONObject> datas) throws Exception {
		return new JSONObject().put("success", "yes").put("message", "ok").put("datas", new JSONArray(datas));
	}

	private static JSONObject category(Backend b, String classification, String baseType) {
		for (JSONObject row : where(b.table("propertyCategories"), "classification", classification)) {
			if (row.optString("value").equals(baseType)) {
				return row;
			}
		}
		return null;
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
		for (JSONObject row : where(b.table("addresses"), "memberID", member)) {
			row.put("isDefault", id.equals(row.getString("ID")) ? "Y" : "N");
		}
	}
}
