package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welbera.entry.GroupBookEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class GroupBuyTest {

	private String uid;

	/** A fresh member, logged in. */
	@Before
	public void setUp() throws Exception {
		uid = String.valueOf(backend().nextId("members", "uid"));
		backend().table("members").put(new JSONObject().put("uid", Integer.parseInt(uid)).put("memberCode", "1360000" + uid));
		UserData user = new UserData();
		user.setUid(Integer.parseInt(uid));
		user.setUsername("1360000" + uid);
		user.setPassword("123456");
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list's rows (after its pull header), once that many are on screen. */
	private static ListView rows(ListView list, int rows) {
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1 && list.getChildCount() == rows + 1);
		return list;
	}

	@Test
	public void listCountsDownToEachStopTimeAndTheDetailSharesTheItem() throws Exception {
		GroupBookActivity book = Robolectric.setupActivity(GroupBookActivity.class);
		ListView list = rows((ListView) book.findViewById(R.id.history_building_listview), 2);
		View oil = list.getChildAt(2);
		assertEquals("橄榄油 1L", text(oil, R.id.group_book_name));
		assertEquals("仅剩：25件", text(oil, R.id.group_book_remaining));
		String[] left = text(oil, R.id.remainTime).split("[天 :]+");
		long shown = ((Long.parseLong(left[0]) * 24 + Long.parseLong(left[1])) * 60 + Long.parseLong(left[2])) * 60 + Long.parseLong(left[3]);
		long stop = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-06-30 20:00:00").getTime();
		assertEquals((stop - System.currentTimeMillis()) / 1000, shown, 5);

		list.performItemClick(oil, 2, 2);
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, started(book)).setup().get();
		assertEquals("￥88.00", text(detail, R.id.group_detail_price));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());
		waitUntil(() -> {
			click(detail, R.id.btn_text_right_border);
			return "橄榄油 1L".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		});
		click(detail, R.id.detail_btn_submit);
		assertEquals(DialogActivity.class.getName(), started(detail).getComponent().getClassName());
		AppSharePreferencesUtil.clearUserInfo(detail);
		click(detail, R.id.detail_btn_submit);
		assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
	}

	@Test
	public void aSpecWithoutDescriptionIsOrderedWithinTheLimitAndPaidByNotice() throws Exception {
		String addressId = String.valueOf(backend().nextId("addresses", "ID"));
		backend().table("addresses").put(new JSONObject().put("ID", addressId).put("memberID", uid).put("name", "王芳")
				.put("phone", "13900001111").put("sex", "女士").put("address", "3号楼2单元101").put("xqName", "阳光花园").put("isDefault", "Y"));
		GroupBookEntry rice = new GroupBookEntry();
		rice.setCpid("1");
		rice.setCpname("五常大米 5kg");
		rice.setCppicture("http://www.community-shop.example/360duang/images/group/rice.jpg");
		rice.setDetailsDes("http://www.community-shop.example/360duang/images/group/rice_1.jpg");
		rice.setMarketPrice("89.00");
		rice.setUnitPirce("59.00");
		rice.setNowCount("12");
		rice.setTopLimit("50");
		rice.setStopTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 20:00:00").getTime());
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent().putExtra("groupbook", rice)).setup().get();
		click(detail, R.id.detail_btn_submit);

		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started(detail)).setup().get();
		RadioGroup specs = (RadioGroup) dialog.findViewById(R.id.radio_group);
		waitUntil(() -> specs.getChildCount() == 2);
		assertEquals("描述:五常稻花香2号，当季新米", text(dialog, R.id.rule_desc));
		specs.getChildAt(1).performClick();
		for (int i = 0; i < 3; i++) {
			click(dialog, R.id.plus);
		}
		waitForToast("每人只能选择3商品！");
		assertEquals("3", text(dialog, R.id.edit_num));
		click(dialog, R.id.add_car);
		waitUntil(dialog::isFinishing);
		JSONObject choice = backend().find("groupChoices", "memberId", uid);
		assertEquals("12", choice.getString("pid"));
		assertEquals(3, choice.getInt("count"));

		GroupOrderActivity order = Robolectric.buildActivity(GroupOrderActivity.class, started(dialog)).setup().get();
		waitUntil(() -> "共：147.00元".equals(text(order, R.id.all_price)) && text(order, R.id.headinfo).startsWith("王芳")
				&& ((ListView) order.findViewById(R.id.group_paylistView)).getAdapter().getCount() == 3);
		assertEquals("种类：长粒香", text(order, R.id.group_order_desc));
		click(order, R.id.btn_submit);
		waitForToast("取消支付");
		JSONObject stored = backend().find("groupOrders", "memberId", uid);
		assertEquals(3, stored.getInt("count"));
		assertEquals("49.00", stored.getString("price"));
		assertEquals("147.00", stored.getString("totalPrice"));
		assertEquals(addressId, stored.getString("addressId"));
		assertEquals("1", stored.getString("orderStatus"));

		URL notice = new URL(Tmessage.ZFB_URL + "?out_trade_no=GB" + stored.getString("ccpo") + "&trade_status=TRADE_SUCCESS");
		try (InputStream in = notice.openStream()) {
			assertEquals("success", new String(in.readAllBytes(), "UTF-8"));
		}
		assertEquals("2", stored.getString("orderStatus"));
	}

	@Test
	public void myGroupBuysPayByWeChatAndConfirmingReceiptMovesTheOrder() throws Exception {
		String[] ccpo = new String[2];
		for (int i = 0; i < 2; i++) {
			ccpo[i] = String.valueOf(backend().nextId("groupOrders", "ccpo"));
			backend().table("groupOrders").put(new JSONObject().put("ccpo", ccpo[i]).put("memberId", uid)
					.put("cpid", "2").put("pid", "21").put("count", 2).put("price", "88.00").put("totalPrice", "176.00")
					.put("addressId", "1").put("orderStatus", i == 0 ? "1" : "2").put("ordertime", "2026-01-0" + (i + 1) + " 10:00:00"));
		}
		GroupInfoActivity info = Robolectric.setupActivity(GroupInfoActivity.class);
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) info.findViewById(R.id.all_single_vPager)).getAdapter();

		ListView all = rows((ListView) pages.getItem(0).getView().findViewById(R.id.all_fastsingle_listView), 2);
		assertEquals("已付款", text(all.getChildAt(1), R.id.fragment_booking_status));
		assertEquals(View.VISIBLE, all.getChildAt(1).findViewById(R.id.fragment_button_confirm).getVisibility());
		assertEquals("去付款", text(all.getChildAt(2), R.id.fragment_button_status));
		assertEquals("x2", text(all.getChildAt(2), R.id.fragment_booking_gcount));

		click(info, R.id.iv_single_iv2);
		ListView unpaid = rows((ListView) pages.getItem(1).getView().findViewById(R.id.all_fastsingle_listView), 1);
		unpaid.getChildAt(1).findViewById(R.id.fragment_button_status).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> backend().find("prepays", "out_trade_no", "GB" + ccpo[0]) != null);
		assertEquals(17600, backend().find("prepays", "out_trade_no", "GB" + ccpo[0]).getInt("total_fee"));

		click(info, R.id.iv_single_iv3);
		ListView receipt = rows((ListView) pages.getItem(2).getView().findViewById(R.id.all_fastsingle_listView), 1);
		receipt.getChildAt(1).findViewById(R.id.fragment_button_confirm).performClick();
		waitForToast("确认收货成功");
		rows(receipt, 0);
		assertEquals("4", backend().find("groupOrders", "ccpo", ccpo[1]).getString("orderStatus"));
	}
}
