/*
 * Builds the personal-center menu as a list of PersonCenterEntity items, each pairing a drawable,
 * a label and the activity class to open. The entries depend on saved state. The stored manager
 * info decides which management screen the merchant entry opens. The stored user info decides
 * between the short menu and the long menu. A new list is built on every call, so each caller gets
 * its own list, matching the saved state at that moment.
 */
package com.welbera.data;

import android.content.Context;

import com.welbera.entry.PersonCenterEntity;
import com.welbera.entry.UserData;
import com.welbera.entry.UserManagerData;
import com.welbera.ui.CommunityActivity;
import com.welbera.ui.GrabSingleActivity;
import com.welbera.ui.GroupInfoActivity;
import com.welbera.ui.MyCouponsActivity;
import com.welbera.ui.MyMessageActivity;
import com.welbera.ui.OrderFormActivity;
import com.welbera.ui.R;
import com.welbera.ui.ShopKeeperActivity;
import com.welbera.ui.ShouCangActivity;
import com.welbera.ui.shangjia.ManagerLoginActivity;
import com.welbera.ui.shangjia.ManagerMainActivity;
import com.welbera.util.AppSharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonCenterData {
	public static List<PersonCenterEntity> getData(Context context) {
		List<PersonCenterEntity> list = new ArrayList<PersonCenterEntity>();

		PersonCenterEntity shoucang = new PersonCenterEntity(
				R.drawable.person_collect, "我的收藏", ShouCangActivity.class);
		PersonCenterEntity xiaoxi = new PersonCenterEntity(
				R.drawable.person_message, "消息中心", MyMessageActivity.class);
		// This entry carries null instead of an activity class, so any code that opens entries
		// must allow for a null target.
		PersonCenterEntity yuyue = new PersonCenterEntity(
				R.drawable.person_order, "我的预约", null);
		PersonCenterEntity tuangou = new PersonCenterEntity(
				R.drawable.person_buying, "我的团购", GroupInfoActivity.class);
		PersonCenterEntity kuaidi = new PersonCenterEntity(
				R.drawable.person_order_center, "我的快递单",
				OrderFormActivity.class);
		PersonCenterEntity qiangdan = new PersonCenterEntity(
				R.drawable.person_rob_center, "抢单中心",
				GrabSingleActivity.class);
		PersonCenterEntity keeper = new PersonCenterEntity(
				R.drawable.person_keeper, "申请快递员", ShopKeeperActivity.class);
		PersonCenterEntity applyQiangdan = new PersonCenterEntity(
				R.drawable.person_apply, "申请小区抢单", CommunityActivity.class);
		PersonCenterEntity youhuiquan = new PersonCenterEntity(
				R.drawable.my_coupon, "我的优惠券", MyCouponsActivity.class);
		PersonCenterEntity shangjia;

		// With no stored manager info (null), the merchant entry leads to the login screen;
		// otherwise it goes straight to the manager main screen.
		UserManagerData manager = AppSharePreferencesUtil.getManagerInfo(
				context, false);
		if (manager == null) {
			shangjia = new PersonCenterEntity(R.drawable.my_coupon, "商家管理",
					ManagerLoginActivity.class);
		} else {
			shangjia = new PersonCenterEntity(R.drawable.my_coupon, "商家管理",
					ManagerMainActivity.class);
		}
		UserData userData = AppSharePreferencesUtil
				.getUserInfo(context, false);
		// With no stored user, and likewise for a logged-in user who is not a courier, six entries
		// are added. A courier gets ten, with the express-order, grab, community-apply and coupon
		// entries slotted in.
		if (userData == null) {
			list.add(shoucang);
			list.add(xiaoxi);
			list.add(yuyue);
			list.add(tuangou);
			list.add(keeper);
			list.add(shangjia);
		} else {
			boolean isKuaiDiYuan=userData.isKudiyuan();
			if (isKuaiDiYuan) {
				list.add(shoucang);
				list.add(xiaoxi);
				list.add(yuyue);
				list.add(tuangou);
				list.add(kuaidi);
				list.add(qiangdan);
				list.add(keeper);
				list.add(applyQiangdan);
				list.add(youhuiquan);
				list.add(shangjia);
			} else {
				list.add(shoucang);
				list.add(xiaoxi);
				list.add(yuyue);
				list.add(tuangou);
				list.add(keeper);
				list.add(shangjia);
			}	
		}
		return list;
	}
}
