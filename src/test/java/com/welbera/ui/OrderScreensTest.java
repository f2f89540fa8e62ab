/*
 * Runs the member's order screens against the test backend. It covers submitting a cart on
 * Order_SubmitActivity with a delivery time, remark, invoice, coupon, self-pickup and each pay
 * type. It then covers the order list and OrderDetailActivity with cancel, refund, receipt, review
 * and paying again. Every test starts from a new logged-in member with one address, and the submit
 * tests fill that member's cart before opening the screen. The screens load over HTTP, so each
 * step polls with waitUntil for the expected text or adapter before asserting, and private lists
 * and fields are read by reflection.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.view.PullListView;
import com.welbera.view.SlidButton;
import com.welbera.view.wheel.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Needs MainActivity (Shell), the address screens (Property) and ProductActivity (Community and shops). */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

	/**
	 * Set fresh in setUp, so every test has its own member, address and cart.
	 */
	private int uid;

	@Before
	public void setUp() throws Exception {
		backend();
		uid = OrderFixtures.newMemberLoggedIn();
	}

	private Order_SubmitActivity submitScreen() throws Exception {
		OrderFixtures.addToCart(uid, 1, 1, 2);
		OrderFixtures.addToCart(uid, 1, 2, 1);
		// allPrice 8.5 is the goods total from list, 2 × 2.0 + 1 × 4.5, and sendPrice 5.0 is the
		// delivery fee added on top.
		Intent intent = new Intent().putExtra("did", "1").putExtra("sendPrice", 5.0).putExtra("allPrice", 8.5)
				.putExtra("list", "[{\"name\":\"矿泉水\",\"price\":2.0,\"count\":2},{\"name\":\"方便面\",\"price\":4.5,\"count\":1}]");
		Order_SubmitActivity submit = Robolectric.buildActivity(Order_SubmitActivity.class, intent).setup().visible().get();
		// The time, remark and pay-type lists and the address load separately and finish in any
		// order, so all four are awaited before a test touches the screen.
		waitUntil(() -> size(submit, "timeList") == 3 && size(submit, "markList") == 3 && size(submit, "payTypes") == 3
				&& text(submit, R.id.address).equals("3号楼2单元101  阳光花园"));
		return submit;
	}

	@Test
	public void submitTheCartWithTimeRemarkInvoiceAndCouponPaidInCash() throws Exception {
		// The coupon and its claim are tied to this member by the uid in pcid and yhCode. ysMoney
		// 2 is what the totals below show coming off.
		backend().table("coupons").put(new JSONObject().put("pcid", "T" + uid).put("yhName", "测试券").put("did", 1).put("yhLevel", 2)
				.put("ysMoney", "2").put("startMoney", "5").put("startTime", "2026-01-01").put("endTime", "2099-12-31"));
		backend().table("claims").put(new JSONObject().put("id", backend().nextId("claims", "id")).put("yhCode", "YH" + uid)
				.put("pcid", "T" + uid).put("memberId", uid).put("useStatus", "0"));
		Order_SubmitActivity submit = submitScreen();
		// 8.5 goods plus 5.0 delivery less the 2.0 coupon gives 11.5; this first rendering has
		// spaces before the ¥.
		waitUntil(() -> text(submit, R.id.all_price).equals("共   ¥11.5"));
		// Self-pickup on and off again, then the coupon tapped: the delivery fee is still paid.
		View pickup = submit.findViewById(R.id.ziti_slidButton);
		slide(pickup, true);
		// Self-pickup removes the 5.0 fee: 11.5 − 5.0 = 6.5, now written without the spaces.
		assertEquals("共¥6.5", text(submit, R.id.all_price));
		slide(pickup, false);
		assertEquals("共¥11.5", text(submit, R.id.all_price));
		ListView coupons = (ListView) submit.findViewById(R.id.selectlistView);
		coupons.performItemClick(coupons.getChildAt(0), 0, 0);
		// The coupon tap brings back the spaced format with the same figure.
		assertEquals("共   ¥11.5", text(submit, R.id.all_price));

		click(submit, R.id.sendTimeView);
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheelView)).setCurrentItem(1);
		wheel.findViewById(R.id.okBtn).performClick();
		assertEquals("12:00-12:30", text(submit, R.id.sendTimetext));

		click(submit, R.id.sendBeizhuView);
		// The intent the submit screen started is kept and later handed to receiveResult, so the
		// result matches that request.
		Intent toRemark = started(submit);
		Activity remark = Robolectric.buildActivity(OrderAddBeiZhu.class, toRemark).setup().visible().get();
		GridView tags = (GridView) remark.findViewById(R.id.gridView);
		// Tag 0 fills the edit text, and the typed suffix is appended to it, giving the combined
		// remark asserted below.
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		// The + would be read as a space if sent unescaped in a query, so the stored remark
		// checked later shows it survived.
		type(remark, R.id.editText, text(remark, R.id.editText) + "，葱+蒜少放");
		click(remark, R.id.btn_text_right);
		assertTrue(remark.isFinishing());
		// Robolectric does not deliver activity results on its own, so the remark screen's result
		// intent is passed to the submit screen by hand.
		shadowOf(submit).receiveResult(toRemark, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		assertEquals("不要辣，葱+蒜少放", text(submit, R.id.beizhutext));

		slide(submit.findViewById(R.id.slidButton), true);
		assertEquals(View.VISIBLE, submit.findViewById(R.id.isFaPiaoView).getVisibility());
		type(submit, R.id.edit_text_fapiao, "某某公司");
		ListView pay = (ListView) submit.findViewById(R.id.paylistView);
		// Row 2 is the cash choice named in the test.
		pay.performItemClick(pay.getChildAt(2), 2, 2);
		click(submit, R.id.btn_submit);

		// A one-element array lets the lambda keep the intent it finds, because locals used in a
		// lambda must be effectively final.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = started(submit)) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(2, SystemInfo.getInstance().action);
		JSONObject order = backend().table("orders").getJSONObject(backend().table("orders").length() - 1);
		assertEquals(uid, order.getInt("memberId"));
		assertEquals(11.5, order.getDouble("payMoney"), 0.001);
		assertEquals("12:00-12:30", order.getString("sendTime"));
		assertEquals("不要辣，葱+蒜少放", order.getString("remark"));
		assertEquals("某某公司", order.getString("faPiao"));
		// Submitting marks the claimed coupon used ("0" becomes "1") and removes every cart row of
		// the member.
		assertEquals("1", backend().find("claims", "yhCode", "YH" + uid).getString("useStatus"));
		assertNull(backend().find("carts", "memberId", uid));
	}

	@Test
	public void selfPickupPaidByAlipayStaysUnpaidWhenAlipayAnswersUnpaid() throws Exception {
		Order_SubmitActivity submit = submitScreen();
		// Submitting without a delivery time is refused first; with self-pickup on, the same
		// submit goes ahead.
		click(submit, R.id.btn_submit);
		assertEquals("请选择配送时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		slide(submit.findViewById(R.id.ziti_slidButton), true);
		// Without a coupon, self-pickup leaves only the goods total, 8.5.
		assertEquals("共¥8.5", text(submit, R.id.all_price));
		click(submit, R.id.btn_submit);
		// This test sets no successful Alipay answer, so the pay step ends with a cancel toast,
		// and the order stays stored but unpaid.
		waitForToast("取消支付");
		JSONObject order = backend().table("orders").getJSONObject(backend().table("orders").length() - 1);
		assertTrue(order.getBoolean("ziti"));
		assertEquals(8.5, order.getDouble("payMoney"), 0.001);
		assertEquals("未付款", OrderFixtures.items(order.getString("orderID")).getString("payStatusName"));
	}

	@Test
	public void withNoOneLoggedInTheSubmitScreenShowsNobodysAddress() throws Exception {
		AppSharePreferencesUtil.clearUserInfo(RuntimeEnvironment.getApplication());
		// Member 123 is added only if missing, so a row already in the table is not duplicated.
		if (backend().find("members", "uid", 123) == null) {
			backend().table("members").put(new JSONObject().put("uid", 123).put("memberCode", "13900000123")
					.put("password", "e14fcd72fc01736928c70c08a0328de5").put("kudiyuan", false).put("userType", false));
		}
		// This address belongs to member 123, not to anyone logged in, so an empty address line
		// shows the screen did not load it.
		backend().table("addresses").put(new JSONObject().put("ID", String.valueOf(backend().nextId("addresses", "ID")))
				.put("memberID", "123").put("name", "赵七").put("phone", "13900000123").put("sex", "女士")
				.put("address", "8号楼1单元202").put("xqName", "阳光花园").put("isDefault", "Y"));
		Intent intent = new Intent().putExtra("did", "1").putExtra("sendPrice", 5.0).putExtra("allPrice", 2.0)
				.putExtra("list", "[{\"name\":\"矿泉水\",\"price\":2.0,\"count\":1}]");
		Order_SubmitActivity submit = Robolectric.buildActivity(Order_SubmitActivity.class, intent).setup().get();
		waitForToast("获取地址列表数据失败");
		assertEquals(View.VISIBLE, submit.findViewById(R.id.addAdressView).getVisibility());
		assertEquals("", text(submit, R.id.address));
	}

	@Test
	public void aSwitchTurnedOnByTheCodeIsDrawnOn() throws Exception {
		SlidButton invoice = (SlidButton) submitScreen().findViewById(R.id.slidButton);
		// setChecked is called directly rather than through a slide, and the draw must still use
		// the on image.
		invoice.setChecked(true);
		// The 24 × 24 bitmap only gives draw a target; ShadowCanvas records the drawing calls, and
		// visualize returns them as text.
		Canvas canvas = new Canvas(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
		invoice.draw(canvas);
		assertTrue(ShadowCanvas.visualize(canvas), ShadowCanvas.visualize(canvas).contains("wallet_base_btn_pressed_on"));
	}

	@Test
	public void weChatIsAskedForEveryFenFromTheSubmitAndFromTheDetail() throws Exception {
		// Shop 2 with 9 × 8.8 = 79.2 and no delivery fee; self-pickup is turned on as well.
		OrderFixtures.addToCart(uid, 2, 3, 9);
		Intent intent = new Intent().putExtra("did", "2").putExtra("sendPrice", 0.0).putExtra("allPrice", 79.2)
				.putExtra("list", "[{\"name\":\"苹果\",\"price\":8.8,\"count\":9}]");
		Order_SubmitActivity submit = Robolectric.buildActivity(Order_SubmitActivity.class, intent).setup().visible().get();
		waitUntil(() -> size(submit, "payTypes") == 3 && text(submit, R.id.address).equals("3号楼2单元101  阳光花园"));
		slide(submit.findViewById(R.id.ziti_slidButton), true);
		ListView pay = (ListView) submit.findViewById(R.id.paylistView);
		// Row 1 is WeChat, as the prepay rows below show.
		pay.performItemClick(pay.getChildAt(1), 1, 1);
		// Read before submitting, so it is the id the new order will take and its trade number at
		// WeChat.
		String orderId = String.valueOf(backend().nextId("orders", "orderID"));
		click(submit, R.id.btn_submit);
		JSONArray prepays = backend().table("prepays");
		waitUntil(() -> backend().find("prepays", "out_trade_no", orderId) != null);
		// WeChat is asked in fen: 79.2 × 100 = 7920.
		assertEquals(7920, backend().find("prepays", "out_trade_no", orderId).getInt("total_fee"));

		// Paid again from the detail, which reloads while its items show.
		OrderDetailActivity detail = detail(orderId);
		// The unpaid order's detail offers paying now on the cuidan button.
		waitUntil(() -> "立即支付".equals(text(detail, R.id.cuidan)));
		int asked = prepays.length();
		ListView items = (ListView) detail.findViewById(R.id.order_item_list);
		PullListView timeline = (PullListView) field(detail, "listView");
		// Both adapters are kept so the wait below can tell that the items and the timeline were
		// loaded again after paying.
		Object shownItems = items.getAdapter(), shownTimeline = timeline.getAdapter();
		click(detail, R.id.cuidan);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the pay-type dialog is chosen before OK; the new prepay row must carry the
		// same order id and fee as the first.
		choose.getListView().performItemClick(null, 1, 1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> prepays.length() == asked + 1 && items.getAdapter() != shownItems && timeline.getAdapter() != shownTimeline);
		assertEquals(orderId, prepays.getJSONObject(asked).getString("out_trade_no"));
		assertEquals(7920, prepays.getJSONObject(asked).getInt("total_fee"));
		// After the reload the items list still holds the order's one shop entry.
		assertEquals(1, items.getAdapter().getCount());

		// A refresh whose status cannot load (no network) stops refreshing.
		TextView tips = (TextView) timeline.findViewById(R.id.head_tipsTextView);
		offline(() -> {
			long now = SystemClock.uptimeMillis();
			timeline.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			// A 1000-pixel downward drag and release start a refresh. The tips text must read
			// refreshing at once and fall back to the pull prompt once the failed load ends.
			timeline.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 1010, 0));
			timeline.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1010, 0));
			assertEquals("正在刷新…", tips.getText().toString());
			waitUntil(() -> "下拉刷新".equals(tips.getText().toString()));
		});
	}

	@Test
	public void myOrdersLoadTheNextPageOnceAndTheirFooterOpensNothing() throws Exception {
		// Eleven orders: ten fill the first page and one is left for the next.
		for (int i = 0; i < 11; i++) {
			OrderFixtures.placeOrder(uid, "3");
		}
		OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		View footer = (View) list.findViewById(R.id.btn_more).getParent();
		// 12 entries are the header, the first ten orders and the footer.
		waitUntil(() -> rows.getAdapter().getCount() == 12 && footer.getVisibility() == View.VISIBLE);
		// Clicking the footer's position must start no activity.
		rows.performItemClick(footer, 11, 11);
		assertNull(started(list));

		// The first stop at the bottom arms, the second loads page 2, and two more while it loads do nothing.
		stopAtTheBottom(rows, 4);
		// 13 = header + all 11 orders + footer.
		waitUntil(() -> rows.getAdapter().getCount() == 13);
		stopAtTheBottom(rows, 2);
		// Every order is held: the last two stops fetch nothing.
		idleAWhile();
		// idleAWhile gives any stray load time to land before the count is checked.
		assertEquals(13, rows.getAdapter().getCount());
	}

	@Test
	public void myOrdersOpenTheDetailWhereAPlacedOrderIsCancelled() throws Exception {
		String orderId = OrderFixtures.placeOrder(uid, "3");
		// Created and resumed at once, as a tab is: the member's orders answer after the "-1" load.
		OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
		View loading = list.findViewById(R.id.loaddata);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// 3 entries are the header, the one order and the footer, and the loading view must be
		// hidden.
		waitUntil(() -> loading.getVisibility() == View.GONE && rows.getAdapter().getCount() == 3);
		// Child 1 is the first order row after the header.
		assertEquals("待接单", ((TextView) rows.getChildAt(1).findViewById(R.id.order_status)).getText().toString());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent toDetail = started(list);
		assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());

		OrderDetailActivity detail = loaded(toDetail);
		// For a just-placed cash order, the bottom actions show and frame_left is hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_status_bottom).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.frame_left).getVisibility());
		click(detail, R.id.qxOrder);
		waitForToast("取消成功!");
		// Status "2" is the cancelled state; the timeline's first entry then reports it and the
		// bottom actions disappear.
		assertEquals("2", OrderFixtures.order(orderId).getString("status"));
		waitUntil(() -> "订单已取消".equals(timelineTitle(detail)));
		assertEquals(View.GONE, detail.findViewById(R.id.order_status_bottom).getVisibility());
	}

	@Test
	public void theDetailOffersRefundConfirmReceiptThenReview() throws Exception {
		String paid = OrderFixtures.placeOrder(uid, "1");
		// paid records the payment of this payType "1" order in the backend, so the detail offers
		// a refund.
		backend().paid(paid);
		OrderDetailActivity detail = detail(paid);
		waitUntil(() -> "申请退款".equals(text(detail, R.id.cuidan)));
		click(detail, R.id.cuidan);
		waitForToast("申请成功!");
		// A refund request sets status "5".
		assertEquals("5", OrderFixtures.order(paid).getString("status"));

		// The shop takes an order while its detail still offers cancelling: the refusal shows as one.
		String taken = OrderFixtures.placeOrder(uid, "3");
		OrderDetailActivity cancel = detail(taken);
		waitUntil(() -> View.VISIBLE == cancel.findViewById(R.id.qxOrder).getVisibility());
		// Moved to "10" only after the detail loaded, so the screen still shows the cancel button
		// it drew for a placed order.
		OrderFixtures.moveTo(taken, "10");
		click(cancel, R.id.qxOrder);
		waitForToast("取消失败");
		// The refused cancel leaves the order confirmed.
		assertEquals("10", OrderFixtures.order(taken).getString("status"));

		String sent = OrderFixtures.placeOrder(uid, "3");
		// Status "3" makes the detail offer receipt confirmation.
		OrderFixtures.moveTo(sent, "3");
		OrderDetailActivity receive = detail(sent);
		waitUntil(() -> "确认收货".equals(text(receive, R.id.cuidan)));
		click(receive, R.id.cuidan);
		waitForToast("操作成功!");
		assertEquals("7", OrderFixtures.order(sent).getString("status"));

		// A fresh detail for the received order leads to the review screen and passes the order
		// id.
		OrderDetailActivity review = detail(sent);
		waitUntil(() -> "去评价".equals(text(review, R.id.cuidan)));
		click(review, R.id.cuidan);
		Intent toReview = started(review);
		assertEquals(PingJiaAddActivity.class.getName(), toReview.getComponent().getClassName());
		assertEquals(sent, toReview.getStringExtra("orderid"));
	}

	/** The detail screen of an order as My orders opens it. */
	private OrderDetailActivity detail(String orderId) throws Exception {
		JSONObject row = null;
		// Only page 1 of ten rows is fetched, so orderId must be among the member's first ten
		// orders. Otherwise row stays null and the getString below throws NullPointerException.
		JSONObject page = new JSONObject(OrderFixtures.get(com.welbera.system.Tmessage.ORDER_DATA + "&memberID=" + uid + "&gotoPage=1&pageSize=10"));
		for (int i = 0; i < page.getJSONArray("datas").length(); i++) {
			if (page.getJSONArray("datas").getJSONObject(i).getString("orderID").equals(orderId)) {
				row = page.getJSONArray("datas").getJSONObject(i);
			}
		}
		// Fields are copied from the list row into the entry that goes in the "order" extra.
		com.welbera.entry.OrderEntry entry = new com.welbera.entry.OrderEntry();
		entry.orderID = orderId;
		entry.shopID = row.getString("did");
		entry.shopName = row.getString("shopname");
		entry.status = row.getString("OrderStatus");
		entry.payStatusName = row.getString("payStatusName");
		entry.payMoney = row.getString("payMoney");
		entry.youhuiMoney = row.getString("youhuiMoney");
		return loaded(new Intent().putExtra("order", entry));
	}

	/**
	 * The detail screen once its loads are answered: one from onCreate, then the status and a
	 * second detail load from onResume (the detail loads come back in any order).
	 */
	private OrderDetailActivity loaded(Intent intent) throws Exception {
		ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).create();
		ListView items = (ListView) field(controller.get(), "order_item_list");
		waitUntil(() -> items.getAdapter() != null);
		// Captured after create alone, so the wait below can tell that the onResume detail load
		// replaced it, whichever load returns first.
		Object first = items.getAdapter();
		OrderDetailActivity detail = controller.start().resume().visible().get();
		ListView timeline = (ListView) field(detail, "listView");
		waitUntil(() -> items.getAdapter() != first && timeline.getAdapter() != null);
		return detail;
	}

	private static String timelineTitle(OrderDetailActivity detail) {
		ListView timeline = (ListView) detail.findViewById(R.id.listView);
		// getCount includes header views, so under two entries there is no status row to read yet.
		if (timeline.getAdapter() == null || timeline.getAdapter().getCount() < 2) {
			return null;
		}
		// Position 0 of the wrapped adapter is the first status row past the header, and getView
		// with no convertView builds a fresh view to read.
		View first = ((HeaderViewListAdapter) timeline.getAdapter()).getWrappedAdapter().getView(0, null, timeline);
		return ((TextView) first.findViewById(R.id.status_name)).getText().toString();
	}

	/** Drags a SlidButton from one edge to the other (to the right turns it on), as a finger would. */
	private static void slide(View button, boolean on) {
		long now = SystemClock.uptimeMillis();
		// x = 1 and x = 23 are the two edges used: on slides from 1 to 23 and off from 23 to 1,
		// all at y = 1.
		int from = on ? 1 : 23, to = on ? 23 : 1;
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 1, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** How many rows the screen has loaded into one of its lists (the loads finish in any order). */
	private static int size(Object screen, String name) throws Exception {
		return ((List<?>) field(screen, name)).size();
	}

	private static Object field(Object screen, String name) throws Exception {
		// getDeclaredField looks only at the screen's own class, so an inherited field throws
		// NoSuchFieldException; setAccessible opens private fields.
		Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}
}
