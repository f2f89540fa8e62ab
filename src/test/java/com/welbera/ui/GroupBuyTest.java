/*
 * Runs the group-buy flow against the test backend: the item list with its countdown, the detail
 * and spec dialog, ordering and paying, and the three-tab list of the member's own orders. setUp
 * adds a fresh member row and saves it as the logged-in user, and order() writes that member's
 * orders straight into the backend tables, so each test sees only what it made. The helpers send
 * finger gestures, wait for asynchronous loads and walk lists whose rows are recycled while
 * scrolling. Tests that change shared backend rows put them back in finally blocks, because later
 * tests read the same rows.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welbera.entry.GroupBookEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.function.Consumer;

/**
 * The fixed, tall screen decides how many rows are laid out at once; rows() needs every row on
 * screen, while the longer lists are walked with scrollThrough.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class GroupBuyTest {

	/**
	 * Kept as a string because the order records store memberId as a string; set anew before each
	 * test.
	 */
	private String uid;

	/** A fresh member, logged in. */
	@Before
	public void setUp() throws Exception {
		// nextId gives the next free uid, so the new member never clashes with seeded ones.
		uid = String.valueOf(backend().nextId("members", "uid"));
		// The member code is the same string saved below as the username.
		backend().table("members").put(new JSONObject().put("uid", Integer.parseInt(uid)).put("memberCode", "1360000" + uid));
		UserData user = new UserData();
		user.setUid(Integer.parseInt(uid));
		user.setUsername("1360000" + uid);
		user.setPassword("123456");
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	/** An order of this member for the item and spec, stored as the server would; its ccpo. */
	private String order(String cpid, String pid, String status) throws Exception {
		// Each order gets the next free ccpo, returned as a string because that is how the record
		// stores it.
		String ccpo = String.valueOf(backend().nextId("groupOrders", "ccpo"));
		// Count 2 at 88.00 gives the 176.00 total, which a WeChat prepay later turns into 17600
		// cents.
		backend().table("groupOrders").put(new JSONObject().put("ccpo", ccpo).put("memberId", uid)
				.put("cpid", cpid).put("pid", pid).put("count", 2).put("price", "88.00").put("totalPrice", "176.00")
				.put("addressId", "1").put("orderStatus", status).put("ordertime", "2026-01-01 10:00:00"));
		return ccpo;
	}

	/** Pulls the list down past its header and lets go, as a finger would. */
	private static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The move covers 590 px downward, far past the header's height, so the pull counts as a
		// refresh on release.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** A tap on the view, as a finger makes it. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// A view posts its click on ACTION_UP, so idling the main looper runs that click before
		// the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the rice's detail and taps buy: what that starts. */
	private static Intent buyRice() throws Exception {
		// Built in memory, but with cpid 1, the id of the rice item whose specs the tests read
		// from the backend.
		GroupBookEntry rice = new GroupBookEntry();
		rice.setCpid("1");
		rice.setCpname("五常大米 5kg");
		rice.setCppicture("http://www.community-shop.example/360duang/images/group/rice.jpg");
		rice.setDetailsDes("http://www.community-shop.example/360duang/images/group/rice_1.jpg");
		rice.setMarketPrice("89.00");
		rice.setUnitPirce("59.00");
		rice.setNowCount("12");
		rice.setTopLimit("50");
		// Parsed in the default time zone; it only has to lie far ahead so the item is still open
		// for buying.
		rice.setStopTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 20:00:00").getTime());
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent().putExtra("groupbook", rice)).setup().get();
		click(detail, R.id.detail_btn_submit);
		// The intent the buy button started, which the callers use to build DialogActivity.
		return started(detail);
	}

	/** Checks each row shown, scrolling a third of the list at a time down to its end. */
	private static void scrollThrough(ListView list, Consumer<View> check) {
		while (true) {
			// Position 0 is the pull header, so while it is on screen the walk starts at child 1;
			// for example, first visible 0 gives i = 1, first visible 4 gives max(0, -3) = 0.
			for (int i = Math.max(0, 1 - list.getFirstVisiblePosition()); i < list.getChildCount(); i++) {
				check.accept(list.getChildAt(i));
			}
			// The walk ends once the adapter's last item is on screen; rows seen in two passes are
			// checked twice, which the content checks allow.
			if (list.getLastVisiblePosition() == list.getCount() - 1) {
				return;
			}
			// A third of the height per step keeps consecutive passes overlapping, so no row is
			// missed.
			list.scrollListBy(list.getHeight() / 3);
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list's rows (after its pull header), once that many are on screen. */
	private static ListView rows(ListView list, int rows) {
		// The +1 counts the pull header, which is both an adapter item and a child; all rows must
		// be on screen at once.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1 && list.getChildCount() == rows + 1);
		return list;
	}

	@Test
	public void listCountsDownToEachStopTimeAndTheDetailSharesTheItem() throws Exception {
		GroupBookActivity book = Robolectric.setupActivity(GroupBookActivity.class);
		ListView list = rows((ListView) book.findViewById(R.id.history_building_listview), 2);
		// Child 0 is the header, so child 2 is the second item.
		View oil = list.getChildAt(2);
		assertEquals("橄榄油 1L", text(oil, R.id.group_book_name));
		assertEquals("仅剩：25件", text(oil, R.id.group_book_remaining));
		// Splitting on runs of the day sign, spaces and colons gives days, hours, minutes and
		// seconds.
		String[] left = text(oil, R.id.remainTime).split("[天 :]+");
		// For example "1天 2:03:04" gives ((1·24+2)·60+3)·60+4 = 93784 seconds.
		long shown = ((Long.parseLong(left[0]) * 24 + Long.parseLong(left[1])) * 60 + Long.parseLong(left[2])) * 60 + Long.parseLong(left[3]);
		long stop = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-06-30 20:00:00").getTime();
		// The 5-second tolerance covers the time between rendering the countdown and this check.
		assertEquals((stop - System.currentTimeMillis()) / 1000, shown, 5);

		list.performItemClick(oil, 2, 2);
		// The detail is built from the intent the list started, so it shows exactly what the tap
		// passed on.
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, started(book)).setup().get();
		assertEquals("￥88.00", text(detail, R.id.group_detail_price));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());
		// The share tap is repeated until a dialog titled with the item appears, since its content
		// may arrive later.
		waitUntil(() -> {
			click(detail, R.id.btn_text_right_border);
			return "橄榄油 1L".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		});
		click(detail, R.id.detail_btn_submit);
		// With a user logged in, buying opens the spec dialog.
		assertEquals(DialogActivity.class.getName(), started(detail).getComponent().getClassName());
		AppSharePreferencesUtil.clearUserInfo(detail);
		click(detail, R.id.detail_btn_submit);
		// Once the user is cleared, the same button leads to login instead.
		assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
	}

	@Test
	public void aSpecWithoutDescriptionIsOrderedWithinTheLimitAndPaidByNotice() throws Exception {
		// The address is the member's default, so the order screen should show it in its header.
		String addressId = String.valueOf(backend().nextId("addresses", "ID"));
		backend().table("addresses").put(new JSONObject().put("ID", addressId).put("memberID", uid).put("name", "王芳")
				.put("phone", "13900001111").put("sex", "女士").put("address", "3号楼2单元101").put("xqName", "阳光花园").put("isDefault", "Y"));
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, buyRice()).setup().get();
		RadioGroup specs = (RadioGroup) dialog.findViewById(R.id.radio_group);
		// Waits for the two specs of the rice to arrive from the server.
		waitUntil(() -> specs.getChildCount() == 2);
		assertEquals("描述:五常稻花香2号，当季新米", text(dialog, R.id.rule_desc));
		specs.getChildAt(1).performClick();
		// Three taps press against the per-person limit: the count must end at 3 and the limit
		// toast appear.
		for (int i = 0; i < 3; i++) {
			click(dialog, R.id.plus);
		}
		waitForToast("每人只能选择3商品！");
		assertEquals("3", text(dialog, R.id.edit_num));
		click(dialog, R.id.add_car);
		// The dialog finishes only after its request succeeds, so the stored choice is read after
		// this wait.
		waitUntil(dialog::isFinishing);
		JSONObject choice = backend().find("groupChoices", "memberId", uid);
		assertEquals("12", choice.getString("pid"));
		assertEquals(3, choice.getInt("count"));

		GroupOrderActivity order = Robolectric.buildActivity(GroupOrderActivity.class, started(dialog)).setup().get();
		// Three units at the chosen spec's 49.00 make 147.00; the list also needs its three
		// payment types.
		waitUntil(() -> "共：147.00元".equals(text(order, R.id.all_price)) && text(order, R.id.headinfo).startsWith("王芳")
				&& ((ListView) order.findViewById(R.id.group_paylistView)).getAdapter().getCount() == 3);
		assertEquals("种类：长粒香", text(order, R.id.group_order_desc));
		click(order, R.id.btn_submit);
		// The payment step ends with the cancel toast, yet the order is already stored with status
		// 1, as the checks below show.
		waitForToast("取消支付");
		JSONObject stored = backend().find("groupOrders", "memberId", uid);
		assertEquals(3, stored.getInt("count"));
		assertEquals("49.00", stored.getString("price"));
		assertEquals("147.00", stored.getString("totalPrice"));
		assertEquals(addressId, stored.getString("addressId"));
		assertEquals("1", stored.getString("orderStatus"));

		// The out_trade_no is the ccpo prefixed with GB, the same form the prepay records use.
		URL notice = new URL(Tmessage.ZFB_URL + "?out_trade_no=GB" + stored.getString("ccpo") + "&trade_status=TRADE_SUCCESS");
		try (InputStream in = notice.openStream()) {
			assertEquals("success", new String(in.readAllBytes(), "UTF-8"));
		}
		// The found record is the object held in the backend's table, so the status the notice set
		// is read back here.
		assertEquals("2", stored.getString("orderStatus"));
	}

	@Test
	public void myGroupBuysPayByWeChatAndConfirmingReceiptMovesTheOrder() throws Exception {
		// One unpaid order and one paid order, both count 2 at 88.00.
		String[] ccpo = { order("2", "21", "1"), order("2", "21", "2") };
		GroupInfoActivity info = Robolectric.setupActivity(GroupInfoActivity.class);
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) info.findViewById(R.id.all_single_vPager)).getAdapter();

		ListView all = rows((ListView) pages.getItem(0).getView().findViewById(R.id.all_fastsingle_listView), 2);
		// Child 1 is the later, paid order, so the list puts the newest first; only a paid order
		// shows the confirm button.
		assertEquals("已付款", text(all.getChildAt(1), R.id.fragment_booking_status));
		assertEquals(View.VISIBLE, all.getChildAt(1).findViewById(R.id.fragment_button_confirm).getVisibility());
		assertEquals("去付款", text(all.getChildAt(2), R.id.fragment_button_status));
		assertEquals("x2", text(all.getChildAt(2), R.id.fragment_booking_gcount));

		// The second icon switches to the unpaid tab, page 1.
		click(info, R.id.iv_single_iv2);
		ListView unpaid = rows((ListView) pages.getItem(1).getView().findViewById(R.id.all_fastsingle_listView), 1);
		unpaid.getChildAt(1).findViewById(R.id.fragment_button_status).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser is the method that writes a prepay record.
		shadowOf(choose).clickOnItem(1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> backend().find("prepays", "out_trade_no", "GB" + ccpo[0]) != null);
		// 176.00 in cents is 17600.
		assertEquals(17600, backend().find("prepays", "out_trade_no", "GB" + ccpo[0]).getInt("total_fee"));

		click(info, R.id.iv_single_iv3);
		// The third tab holds the paid order waiting for receipt.
		ListView receipt = rows((ListView) pages.getItem(2).getView().findViewById(R.id.all_fastsingle_listView), 1);
		receipt.getChildAt(1).findViewById(R.id.fragment_button_confirm).performClick();
		waitForToast("确认收货成功");
		// After confirming, the tab reloads down to its header alone.
		rows(receipt, 0);
		assertEquals("4", backend().find("groupOrders", "ccpo", ccpo[1]).getString("orderStatus"));
	}

	@Test
	public void theGroupListKeepsItsRowsWhenARefreshFailsOrBringsAnUnreadableStopTime() throws Exception {
		GroupBookActivity book = Robolectric.setupActivity(GroupBookActivity.class);
		ListView list = rows((ListView) book.findViewById(R.id.history_building_listview), 2);
		// The pull header's tip text is taken to compare the settled state before and after each
		// refresh.
		TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		String settled = tips.getText().toString();
		// With the backend out of reach, the refresh must end with the tip back to its settled
		// text and a no-data toast.
		offline(() -> pull(list));
		assertEquals(settled, tips.getText().toString());
		assertEquals("未获取到数据！", ShadowToast.getTextOfLatestToast());

		JSONObject rice = backend().find("groupItems", "cpid", "1");
		String stop = rice.getString("stopTime");
		// A stop time in a form the app cannot parse; the refresh must still settle.
		rice.put("stopTime", "2099/12/31 20:00");
		try {
			pull(list);
			waitUntil(() -> settled.equals(tips.getText().toString()));
		} finally {
			// Restored so other tests read the original stop time.
			rice.put("stopTime", stop);
		}
		// Row 1 still opening the rice shows the rows were kept through both refreshes.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("五常大米 5kg", ((GroupBookEntry) started(book).getSerializableExtra("groupbook")).getCpname());
	}

	@Test
	public void myGroupBuysShowAnUnreadableStopTimeAsExpiredAndAReusedRowAsItsOwnOrder() throws Exception {
		JSONObject rice = backend().find("groupItems", "cpid", "1");
		String stop = rice.getString("stopTime");
		rice.put("stopTime", "2099/12/31 20:00");
		try {
			// Six orders of the oil, then six of the rice; 12 rows plus the header make 13 items.
			for (String cpid : new String[] { "2", "1" }) {
				for (int i = 0; i < 6; i++) {
					order(cpid, cpid + "1", "1");
				}
			}
			GroupInfoActivity info = Robolectric.setupActivity(GroupInfoActivity.class);
			FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) info.findViewById(R.id.all_single_vPager)).getAdapter();
			// Switching tabs makes the unpaid page load as well, so both pages are checked.
			click(info, R.id.iv_single_iv2);
			for (int page = 0; page < 2; page++) {
				ListView list = (ListView) pages.getItem(page).getView().findViewById(R.id.all_fastsingle_listView);
				waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
				// Child 1 is the newest order, a rice order, whose unreadable stop time makes it
				// expired.
				assertEquals("已过期", text(list.getChildAt(1), R.id.fragment_button_status));
				// Rows are recycled as the list scrolls, so each row must show its own order: the
				// oil open, the rice expired with a plain colour background.
				scrollThrough(list, row -> {
					boolean open = text(row, R.id.fragment_booking_gname).equals("橄榄油 1L");
					assertEquals(open ? "待付款" : "已过期", text(row, R.id.fragment_booking_status));
					assertEquals(open ? "去付款" : "已过期", text(row, R.id.fragment_button_status));
					assertEquals(open, !(row.findViewById(R.id.fragment_button_status).getBackground() instanceof ColorDrawable));
				});
			}
		} finally {
			rice.put("stopTime", stop);
		}
	}

	@Test
	public void aReusedRowOffersOnlyWhatItsOwnOrderAllows() throws Exception {
		// Six orders each of statuses 4, 2 and 1; 18 rows plus the header make 19 items.
		for (String status : new String[] { "4", "2", "1" }) {
			for (int i = 0; i < 6; i++) {
				order("2", "21", status);
			}
		}
		GroupInfoActivity info = Robolectric.setupActivity(GroupInfoActivity.class);
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) info.findViewById(R.id.all_single_vPager)).getAdapter();
		ListView all = (ListView) pages.getItem(0).getView().findViewById(R.id.all_fastsingle_listView);
		waitUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 19);
		scrollThrough(all, row -> {
			String status = text(row, R.id.fragment_booking_status);
			// The confirm button shows only on paid rows.
			assertEquals(status.equals("已付款"), row.findViewById(R.id.fragment_button_confirm).getVisibility() == View.VISIBLE);
			if (!status.equals("待付款")) {
				// On any row not awaiting payment, tapping the status button must open no dialog.
				row.findViewById(R.id.fragment_button_status).performClick();
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
			}
		});
	}

	@Test
	public void myGroupBuysAskForNobodyWithoutAUserAndLeavingBeforeTheyLoadIsSafe() throws Exception {
		// Orders of member 123, a fixed id these tabs must not fall back to without a user.
		String saved = uid;
		// order() files orders under uid, so it is swapped to 123 for two orders and restored.
		uid = "123";
		order("2", "21", "1");
		order("2", "21", "2");
		uid = saved;
		AppSharePreferencesUtil.clearUserInfo(RuntimeEnvironment.getApplication());
		ActivityController<GroupInfoActivity> controller = Robolectric.buildActivity(GroupInfoActivity.class).setup();
		// Opening the second tab makes the pages' views exist, so all three lists can be read.
		click(controller.get(), R.id.iv_single_iv2);
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) controller.get().findViewById(R.id.all_single_vPager)).getAdapter();
		ListView[] lists = new ListView[3];
		for (int i = 0; i < 3; i++) {
			ListView list = lists[i] = (ListView) pages.getItem(i).getView().findViewById(R.id.all_fastsingle_listView);
			waitUntil(() -> list.getAdapter() != null);
			// A count of 1 is the header alone: no orders are loaded without a user.
			assertEquals(1, list.getAdapter().getCount());
		}

		// Each list is pulled offline and the activity destroyed at once, so refreshes may still
		// be running when it goes away; the test passes if nothing throws.
		offline(() -> {
			for (ListView list : lists) {
				pull(list);
			}
			controller.pause().stop().destroy();
		});
	}

	@Test
	public void payingFromMyGroupBuysChargesEveryCentByTheMethodShown() throws Exception {
		String[] ccpo = { order("2", "21", "1"), order("2", "21", "1") };
		for (String each : ccpo) {
			// 0.59 must reach the prepay as exactly 59 cents.
			backend().find("groupOrders", "ccpo", each).put("totalPrice", "0.59");
		}
		GroupInfoActivity info = Robolectric.setupActivity(GroupInfoActivity.class);
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) info.findViewById(R.id.all_single_vPager)).getAdapter();
		ListView all = rows((ListView) pages.getItem(0).getView().findViewById(R.id.all_fastsingle_listView), 2);
		// Child 2 is the older order, ccpo[0], since the newest comes first.
		View pay = all.getChildAt(2).findViewById(R.id.fragment_button_status);
		pay.performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> backend().find("prepays", "out_trade_no", "GB" + ccpo[0]) != null);
		assertEquals(59, backend().find("prepays", "out_trade_no", "GB" + ccpo[0]).getInt("total_fee"));
		// Opened again, it shows Alipay checked, and confirming that pays by Alipay.
		pay.performClick();
		// Only the confirm button is pressed; no item is chosen this time.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("取消支付");

		click(info, R.id.iv_single_iv2);
		ListView unpaid = rows((ListView) pages.getItem(1).getView().findViewById(R.id.all_fastsingle_listView), 2);
		// In the unpaid tab child 1 is the newer order, ccpo[1].
		unpaid.getChildAt(1).findViewById(R.id.fragment_button_status).performClick();
		choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> backend().find("prepays", "out_trade_no", "GB" + ccpo[1]) != null);
		assertEquals(59, backend().find("prepays", "out_trade_no", "GB" + ccpo[1]).getInt("total_fee"));
	}

	@Test
	public void anOrderGoesAheadOnlyOnceTheServerTakesItAndIsPaidToTheCent() throws Exception {
		String addressId = String.valueOf(backend().nextId("addresses", "ID"));
		backend().table("addresses").put(new JSONObject().put("ID", addressId).put("memberID", uid).put("name", "王芳")
				.put("phone", "13900001111").put("sex", "女士").put("address", "3号楼2单元101").put("xqName", "阳光花园").put("isDefault", "Y"));
		// A third rice spec at 0.59 with a limit of 3, removed again in the finally block.
		JSONArray specs = backend().table("groupSpecs");
		specs.put(new JSONObject().put("id", "19").put("cpid", "1").put("name", "试吃装").put("proDetails", "")
				.put("price", "0.59").put("mprice", "0.90").put("unit", "袋").put("limitNumber", "3"));
		try {
			Intent buy = buyRice();
			DialogActivity dialog;
			// Tapped before the server has sent the specs, so none is chosen yet.
			synchronized (backend()) {
				// Building and tapping inside the block on backend() lets the tap land before the
				// specs can arrive, so no spec is selected and nothing may start.
				dialog = Robolectric.buildActivity(DialogActivity.class, buy).setup().get();
				click(dialog, R.id.add_car);
			}
			waitForToast("请选择规格");
			assertNull(started(dialog));
			RadioGroup choices = (RadioGroup) dialog.findViewById(R.id.radio_group);
			waitUntil(() -> choices.getChildCount() == 3);
			// Child 2 is the spec added above.
			choices.getChildAt(2).performClick();
			click(dialog, R.id.add_car);
			waitUntil(dialog::isFinishing);

			GroupOrderActivity order = Robolectric.buildActivity(GroupOrderActivity.class, started(dialog)).setup().get();
			ListView payTypes = (ListView) order.findViewById(R.id.group_paylistView);
			// One unit of the added spec gives a total of 0.59.
			waitUntil(() -> "共：0.59元".equals(text(order, R.id.all_price)) && text(order, R.id.headinfo).startsWith("王芳")
					&& payTypes.getAdapter().getCount() == 3);
			// Item 1 is the payment type that writes a prepay record.
			payTypes.performItemClick(payTypes.getChildAt(1), 1, 1);
			// Tapped twice while the server is still busy with the first.
			synchronized (backend()) {
				tap(order.findViewById(R.id.btn_submit));
				tap(order.findViewById(R.id.btn_submit));
			}
			// Waits until the order and its prepay both exist.
			waitUntil(() -> backend().find("groupOrders", "memberId", uid) != null
					&& backend().find("prepays", "out_trade_no", "GB" + backend().find("groupOrders", "memberId", uid).getString("ccpo")) != null);
			shadowOf(Looper.getMainLooper()).idle();
			// The second tap must not be rejected with the pick-a-spec toast.
			assertFalse(ShadowToast.showedToast("请先选择规格和数量"));
			String ccpo = backend().find("groupOrders", "memberId", uid).getString("ccpo");
			// 0.59 becomes 59 cents.
			assertEquals(59, backend().find("prepays", "out_trade_no", "GB" + ccpo).getInt("total_fee"));
		} finally {
			// The added spec is last in the table, so this removal restores it.
			specs.remove(specs.length() - 1);
		}
	}
}
