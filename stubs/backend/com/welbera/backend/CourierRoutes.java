/*
 * Adds the courier routes to the shared Backend's in-memory tables. A member passes courier() only
 * after approve has set kudiyuan. Grab rights, job lists and auto-grab rules are all matched by
 * memberId. A job stays open while its courierId is 0, and grab sets courierId and isSended "2".
 */
package com.welbera.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, Courier: applications, express orders, grabbing.
 * courierApplications {memberId, sfzCode, photoBytes, status 0 pending / 1 approved};
 * grabRights {memberId, xqid, sqStatus 0 pending / 1 approved / 2 refused} (no row: not applied);
 * expresses {expressId, orderId, businessAddress, goalAddress, consignee, phone, sex, totalPrice,
 * count, location "lng,lat" of the pick-up, courierId (0 while open), isSended "2" on the way /
 * "1" delivered}; autoGrabs {autoID, memberId, did, xqid}.
 */
public class CourierRoutes {

	/** Jobs and communities this close (km) to the courier's location count as near. */
	static final double NEAR_KM = 5;

	static void register(final Backend b) {
		b.route("WebServiceMag", "KuaiDiZhangGuiApplication", r -> {
			byte[] photo = r.files.get("data1");
			if (b.find("members", "uid", r.param("memberId")) == null
					|| !r.param("sfzCode").matches("\\d{14}[0-9a-zA-Z]|\\d{17}[0-9a-zA-Z]")
					|| photo == null || photo.length == 0) {
				throw new Backend.Status(400, "application refused");
			}
			JSONObject application = b.find("courierApplications", "memberId", r.param("memberId"));
			if (application == null) {
				application = new JSONObject().put("memberId", r.param("memberId"));
				b.table("courierApplications").put(application);
			}
			// Only the photo's length is kept, not its bytes. A repeated application resets status
			// to 0.
			application.put("sfzCode", r.param("sfzCode")).put("photoBytes", photo.length).put("status", 0);
			return Backend.reply("000000", "申请已提交，请等待审核");
		});

		b.route("CourierService", "xqlist", r -> {
			JSONArray datas = new JSONArray();
			if (courier(b, r) == null) {
				return Backend.reply("000001", "您还不是快递员").put("datas", datas);
			}
			JSONArray communities = b.table("communities");
			for (int i = 0; i < communities.length(); i++) {
				JSONObject xq = communities.getJSONObject(i);
				// km gives infinity for a malformed location, so such a community is left out
				// rather than failing the request.
				if (Backend.km(xq.optString("location"), r.param("location")) > NEAR_KM) {
					continue;
				}
				JSONObject right = right(b, r.param("memberId"), xq.getString("xqid"));
				int status = right == null ? -1 : right.getInt("sqStatus");
				String[] names = {"申请抢单", "审批中", "已通过", "未通过"};
				// status + 1 maps a missing right (-1) to names[0], and sqStatus 0, 1 and 2 to the
				// three names after it.
				datas.put(new JSONObject().put("sqStatus", status).put("sqStatusName", names[status + 1])
						.put("xqAddress", xq.optString("xqAddress")).put("xqid", xq.getString("xqid"))
						.put("xqname", xq.optString("xqname")));
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});
		b.route("CourierService", "applicationGrabCommunity", r -> {
			if (courier(b, r) == null) {
				return Backend.reply("000001", "您还不是快递员");
			}
			if (b.find("communities", "xqid", r.param("xqid")) == null) {
				return Backend.reply("000002", "小区不存在");
			}
			JSONObject right = right(b, r.param("memberId"), r.param("xqid"));
			if (right != null && right.getInt("sqStatus") == 0) {
				return Backend.reply("000003", "已提交过申请，请勿重复申请");
			}
			if (right != null && right.getInt("sqStatus") == 1) {
				return Backend.reply("000003", "您已有该小区的抢单权限");
			}
			if (right == null) {
				right = new JSONObject().put("memberId", r.param("memberId")).put("xqid", r.param("xqid"));
				b.table("grabRights").put(right);
			}
			right.put("sqStatus", 0);
			return Backend.reply("000000", "申请成功，审批中");
		});

		b.route("CourierService", "myCourierList", r -> {
			JSONArray datas = new JSONArray();
			JSONArray jobs = b.table("expresses");
			for (int i = 0; i < jobs.length(); i++) {
				JSONObject job = jobs.getJSONObject(i);
				if (job.optString("courierId").equals(r.param("memberId"))
						&& job.optString("isSended").equals(r.param("isSended"))) {
					datas.put(job(job).put("sex", job.optString("sex"))
							.put("isSendedName", "1".equals(job.optString("isSended")) ? "已送达" : "配送中"));
				}
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});
		b.route("CourierService", "allList", r -> {
			JSONArray datas = new JSONArray();
			JSONArray jobs = b.table("expresses");
			for (int i = 0; i < jobs.length(); i++) {
				JSONObject job = jobs.getJSONObject(i);
				// A job with no courier is "0". A taken job is "2" once isSended is "1", and "1"
				// while on the way.
				String status = job.optInt("courierId") == 0 ? "0" : "1".equals(job.optString("isSended")) ? "2" : "1";
				String[] names = {"待抢单", "配送中", "已送达"};
				datas.put(job(job).put("sendStatus", status).put("sendStatusName", names[Integer.parseInt(status)]));
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});

		b.route("CourierService", "comeOnGrabList", r -> openJobs(b, r, false));
		b.route("CourierService", "incidentallyList", r -> openJobs(b, r, true));
		b.route("CourierService", "timingGrabList", r -> grab(b, r));
		b.route("CourierService", "comeOnGrabButton", r -> grab(b, r));
		b.route("CourierService", "incidentallyGrabButton", r -> grab(b, r));

		b.route("CourierService", "automaticGrabList", r -> {
			JSONArray datas = new JSONArray();
			JSONArray rules = b.table("autoGrabs");
			for (int i = 0; i < rules.length(); i++) {
				JSONObject rule = rules.getJSONObject(i);
				if (rule.optString("memberId").equals(r.param("memberId"))) {
					JSONObject shop = b.find("shops", "did", rule.optString("did"));
					JSONObject xq = b.find("communities", "xqid", rule.optString("xqid"));
					datas.put(new JSONObject().put("autoID", rule.optString("autoID")).put("did", rule.optString("did"))
							.put("shopName", shop == null ? "" : shop.optString("name")).put("status", "1")
							.put("xqName", xq == null ? "" : xq.optString("xqname")).put("xqid", rule.optString("xqid")));
				}
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});
		b.route("CourierService", "setAutomaticGrab", r -> {
			if (courier(b, r) == null) {
				return Backend.reply("000001", "您还不是快递员");
			}
			if (b.find("shops", "did", r.param("did")) == null || b.find("communities", "xqid", r.param("xqid")) == null) {
				return Backend.reply("000002", "请选择出发地和目的地");
			}
			JSONArray rules = b.table("autoGrabs");
			for (int i = 0; i < rules.length(); i++) {
				JSONObject rule = rules.getJSONObject(i);
				if (rule.optString("memberId").equals(r.param("memberId")) && rule.optString("did").equals(r.param("did"))
						&& rule.optString("xqid").equals(r.param("xqid"))) {
					return Backend.reply("000003", "该自动抢单已存在");
				}
			}
			rules.put(new JSONObject().put("autoID", b.nextId("autoGrabs", "autoID")).put("memberId", r.param("memberId"))
					.put("did", r.param("did")).put("xqid", r.param("xqid")));
			return Backend.reply("000000", "添加成功");
		});
		b.route("CourierService", "cancelAutomaticGrab", r -> {
			JSONArray rules = b.table("autoGrabs");
			for (int i = 0; i < rules.length(); i++) {
				JSONObject rule = rules.getJSONObject(i);
				if (rule.optString("autoID").equals(r.param("autoID")) && rule.optString("memberId").equals(r.param("memberId"))) {
					// Only the first matching rule is removed, and then the loop returns.
					rules.remove(i);
					return Backend.reply("000000", "取消成功");
				}
			}
			return Backend.reply("000002", "该自动抢单不存在");
		});
		b.route("CourierService", "automaticGrabBusinessList", r -> {
			JSONArray datas = new JSONArray();
			JSONArray shops = b.table("shops");
			for (int i = 0; i < shops.length(); i++) {
				JSONObject shop = shops.getJSONObject(i);
				datas.put(new JSONObject().put("DID", shop.optString("did")).put("companyAddress", shop.optString("address"))
						.put("shopName", shop.optString("name")).put("userName", shop.optString("userName")));
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});
		b.route("CourierService", "automaticGrabCommunityList", r -> {
			JSONArray datas = new JSONArray();
			JSONArray communities = b.table("communities");
			for (int i = 0; i < communities.length(); i++) {
				JSONObject xq = communities.getJSONObject(i);
				datas.put(new JSONObject().put("pyName", xq.optString("pyname")).put("xqAddress", xq.optString("xqAddress"))
						.put("xqId", xq.optString("xqid")).put("xqName", xq.optString("xqname")));
			}
			return Backend.reply("000000", "数据返回成功").put("datas", datas);
		});
	}

	/** The back office approves a member's courier application: the member logs in as a courier. */
	public static synchronized void approve(Backend b, int memberId) throws Exception {
		JSONObject application = b.find("courierApplications", "memberId", memberId);
		JSONObject member = b.find("members", "uid", memberId);
		if (application == null || member == null) {
			throw new IllegalArgumentException("no application of member " + memberId);
		}
		application.put("status", 1);
		member.put("kudiyuan", true);
	}

	/** The member who asks, when a courier. */
	private static JSONObject courier(Backend b, Backend.Request r) {
		JSONObject member = b.find("members", "uid", r.param("memberId"));
		return member != null && member.optBoolean("kudiyuan") ? member : null;
	}

	private static JSONObject right(Backend b, String memberId, String xqid) {
		JSONArray rights = b.table("grabRights");
		for (int i = 0; i < rights.length(); i++) {
			JSONObject right = rights.optJSONObject(i);
			if (right.optString("memberId").equals(memberId) && right.optString("xqid").equals(xqid)) {
				return right;
			}
		}
		return null;
	}

	/** The fields every job list shows. */
	private static JSONObject job(JSONObject job) throws Exception {
		JSONObject row = new JSONObject();
		for (String field : new String[] {"businessAddress", "consignee", "expressId", "goalAddress", "orderId", "phone", "totalPrice"}) {
			row.put(field, job.optString(field));
		}
		return row;
	}

	/** Open jobs for a courier: all of them, or those picked up near the given location. */
	private static JSONObject openJobs(Backend b, Backend.Request r, boolean near) throws Exception {
		if (courier(b, r) == null) {
			return Backend.reply("000001", "您还不是快递员，不能抢单");
		}
		JSONArray datas = new JSONArray();
		JSONArray jobs = b.table("expresses");
		for (int i = 0; i < jobs.length(); i++) {
			JSONObject job = jobs.getJSONObject(i);
			if (job.optInt("courierId") == 0 && (!near || Backend.km(job.optString("location"), r.param("location")) <= NEAR_KM)) {
				datas.put(job(job));
			}
		}
		return Backend.reply("000000", "数据返回成功").put("datas", datas);
	}

	/** A courier takes an open job; only the first grab of a job succeeds. */
	private static JSONObject grab(Backend b, Backend.Request r) throws Exception {
		JSONObject member = courier(b, r);
		if (member == null) {
			return Backend.reply("000001", "您还不是快递员，不能抢单");
		}
		JSONObject job = b.find("expresses", "expressId", r.param("expressId"));
		if (job == null) {
			return Backend.reply("000002", "订单不存在");
		}
		if (job.optInt("courierId") != 0) {
			return Backend.reply("000003", "手慢了，该订单已被抢走");
		}
		job.put("courierId", member.getInt("uid")).put("isSended", "2");
		return Backend.reply("000000", "抢单成功");
	}
}
