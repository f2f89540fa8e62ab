package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welbera.entry.UserData;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class GroupInfoTest {

	/** A member of its own with one unpaid and one paid order of item 2 (1L装, 88.00). */
	private static String[] memberWithOrders(int uid) throws Exception {
		backend().table("members").put(new JSONObject().put("uid", uid).put("memberCode", "1390000" + uid));
		UserData user = new UserData();
		user.setUid(uid);
		user.setUsername("1390000" + uid);
		user.setPassword("123456");
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		String[] ccpo = new String[2];
		for (int i = 0; i < 2; i++) {
			ccpo[i] = String.valueOf(backend().nextId("groupOrders", "ccpo"));
			backend().table("groupOrders").put(new JSONObject().put("ccpo", ccpo[i]).put("memberId", String.valueOf(uid))
					.put("cpid", "2").put("pid", "21").put("count", 2).put("price", "88.00").put("totalPrice", "176.00")
					.put("addressId", "1").put("orderStatus", i == 0 ? "1" : "2").put("ordertime", "2026-01-0" + (i + 1) + " 10:00:00"));
		}
		return ccpo;
	}

	/** Page i's list, once its rows are on screen. */
	private static ListView page(GroupInfoActivity activity, int i, int rows) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.all_single_vPager);
		View view = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
		ListView list = (ListView) view.findViewById(R.id.all_fastsingle_listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1
				&& view.findViewById(R.id.loaddata).getVisibility() == View.GONE && list.getChildCount() == rows + 1);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myGroupBuysPayByWeChatAndConfirmReceiptMovesTheOrder() throws Exception {
		String[] ccpo = memberWithOrders(8802);
		GroupInfoActivity activity = Robolectric.setupActivity(GroupInfoActivity.class);

		ListView all = page(activity, 0, 2);
		assertEquals("已付款", text(all.getChildAt(1), R.id.fragment_booking_status));
		assertEquals(View.VISIBLE, all.getChildAt(1).findViewById(R.id.fragment_button_confirm).getVisibility());
		assertEquals("去付款", text(all.getChildAt(2), R.id.fragment_button_status));
		assertEquals("x2", text(all.getChildAt(2), R.id.fragment_booking_gcount));

		click(activity, R.id.iv_single_iv2);
		ListView unpaid = page(activity, 1, 1);
		unpaid.getChildAt(1).findViewById(R.id.fragment_button_status).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		org.robolectric.Shadows.shadowOf(choose).clickOnItem(1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> backend().find("prepays", "out_trade_no", "GB" + ccpo[0]) != null);
		assertEquals(17600, backend().find("prepays", "out_trade_no", "GB" + ccpo[0]).getInt("total_fee"));

		click(activity, R.id.iv_single_iv3);
		ListView receipt = page(activity, 2, 1);
		((Button) receipt.getChildAt(1).findViewById(R.id.fragment_button_confirm)).performClick();
		waitForToast("确认收货成功");
		page(activity, 2, 0);
		assertEquals("4", backend().find("groupOrders", "ccpo", ccpo[1]).getString("orderStatus"));
	}
}
