/*
 * Drives the merchant's order list in ManagerOrederActivity against the test backend, logged in as
 * shop account uid 1. In the first test a new member places an order, and the merchant finds it by
 * its number among the list rows, confirms it and then sends it with its own delivery. Each step
 * is checked both on screen and in the backend's orders table and status timeline. Two more tests
 * show that an order placed with payType "1" and no payment cannot be confirmed, and that feedback
 * text reaches the backend unchanged.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbera.entry.UserManagerData;
import com.welbera.system.Tmessage;
import com.welbera.ui.shangjia.ManagerOrederActivity;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MerchantOrdersTest {

	/**
	 * Built inside each test only after the order is placed, so the list's first load already
	 * includes it; row() reads from it.
	 */
	private ManagerOrederActivity orders;

	@Before
	public void setUp() {
		backend();
		UserManagerData manager = new UserManagerData();
		manager.setUid(1);
		manager.setUsername("shop1");
		manager.setPassword("123456");
		// Runs before every test, so the merchant screen opens with this shop account already
		// saved.
		AppSharePreferencesUtil.saveUserManager(org.robolectric.RuntimeEnvironment.getApplication(), manager);
	}

	/** The row of that order in the merchant's list (the list's first row is its refresh header). */
	private View row(String orderId) {
		ListView list = (ListView) orders.findViewById(R.id.manager_listview);
		// Only attached children are scanned, so an order scrolled out of view is not found and
		// null is returned; starting at 1 skips the header.
		for (int i = 1; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView number = (TextView) row.findViewById(R.id.shopname_orderid);
			if (number != null && number.getText().toString().equals("订单号：" + orderId)) {
				return row;
			}
		}
		return null;
	}

	private View rowWith(final String orderId, final String status) {
		// The row is looked up afresh on every poll and again for the return value. Callers
		// therefore get the view the list currently shows for that order, not one captured before
		// a reload.
		waitUntil(() -> row(orderId) != null
				&& ((TextView) row(orderId).findViewById(R.id.sjmangager_unifinished_status)).getText().toString().equals(status));
		return row(orderId);
	}

	@Test
	public void confirmAnOrderThenSendIt() throws Exception {
		int uid = OrderFixtures.newMemberLoggedIn();
		String orderId = OrderFixtures.placeOrder(uid, "3");
		orders = Robolectric.buildActivity(ManagerOrederActivity.class).setup().visible().get();
		View row = rowWith(orderId, "待接单");
		assertEquals("王五", ((TextView) row.findViewById(R.id.sjmangager_unifinished_uname)).getText().toString());
		assertEquals("实付：¥13.5", ((TextView) row.findViewById(R.id.sjmanager_mtotalprice)).getText().toString());
		// The two goods views match the two cart lines placeOrder adds (product 1 and product 2).
		assertEquals(2, ((android.view.ViewGroup) row.findViewById(R.id.sjmangager_goods)).getChildCount());
		// Before confirming, the send button is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.sjmangager_unifinished_send).getVisibility());
		row.findViewById(R.id.sjmangager_unifinished_confirm).performClick();

		row = rowWith(orderId, "制作中");
		// Status "10" is the same code OrderFixtures.moveTo uses for a confirmed order.
		assertEquals("10", OrderFixtures.order(orderId).getString("status"));
		row.findViewById(R.id.sjmangager_unifinished_send).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Item 0 of the send-type dialog is checked below by the stored sendName, the merchant
		// delivering itself.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		rowWith(orderId, "配送中");
		assertEquals("商家自送", OrderFixtures.order(orderId).getString("sendName"));
		JSONObject status = new JSONObject(OrderFixtures.get(Tmessage.ORDER_STATUS.replace("{orderid}", orderId)));
		// infos[0] must be the shipment entry, so the newest timeline entry comes first.
		assertEquals("商家已发货", status.getJSONArray("infos").getJSONObject(0).getString("title"));
	}

	@Test
	public void anOrderNotPaidOnlineCannotBeConfirmed() throws Exception {
		int uid = OrderFixtures.newMemberLoggedIn();
		String orderId = OrderFixtures.placeOrder(uid, "1");
		orders = Robolectric.buildActivity(ManagerOrederActivity.class).setup().visible().get();
		rowWith(orderId, "待接单").findViewById(R.id.sjmangager_unifinished_confirm).performClick();
		waitForToast("订单当前状态不能进行此操作");
		// The refused confirm leaves the order at its placed status "0".
		assertEquals("0", OrderFixtures.order(orderId).getString("status"));
	}

	@Test
	public void feedbackIsStoredAsTyped() throws Exception {
		Activity feedback = Robolectric.setupActivity(MyFeedBackActivity.class);
		// The & would split a URL query if sent unescaped, so the exact match of the stored text
		// shows it arrived encoded.
		type(feedback, R.id.feedback_content_edit, "希望增加夜间配送 & 更多水果");
		type(feedback, R.id.feedback_contact_edit, "shop1@example.com");
		click(feedback, R.id.submit_button);
		waitForToast("提交成功！");
		// The newest feedback is the last element of the table.
		JSONObject stored = backend().table("feedbacks").getJSONObject(backend().table("feedbacks").length() - 1);
		assertEquals("希望增加夜间配送 & 更多水果", stored.getString("content"));
		assertEquals("shop1@example.com", stored.getString("contact"));
	}
}
