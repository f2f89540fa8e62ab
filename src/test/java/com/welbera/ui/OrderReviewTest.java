/*
 * Reviews a received order through PingJiaAddActivity. Text that is too short and a missing rating
 * are each refused with a toast. A valid review is stored once and marks the order as reviewed in
 * its status. A second review screen for the same order is refused and adds no row.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderReviewTest {

	@Test
	public void reviewAReceivedOrderOnce() throws Exception {
		backend();
		int uid = OrderFixtures.newMemberLoggedIn();
		String orderId = OrderFixtures.placeOrder(uid, "3");
		// Status "7" is reached through confirm, send and receipt, the state a review needs.
		OrderFixtures.moveTo(orderId, "7");
		Intent intent = new Intent().putExtra("did", "1").putExtra("orderid", orderId);
		PingJiaAddActivity review = Robolectric.buildActivity(PingJiaAddActivity.class, intent).setup().get();
		type(review, R.id.ed_YaJinEdit, "很好吃");
		click(review, R.id.btn_submit);
		// The first text is three characters, under the eleven the toast asks for.
		assertEquals("至少输入11个文字!", ShadowToast.getTextOfLatestToast());
		type(review, R.id.ed_YaJinEdit, "送得很快，东西新鲜，包装完好");
		click(review, R.id.btn_submit);
		// Once the text is long enough the rating is checked next, so the two checks run in this
		// order.
		assertEquals("请选择评价等级!", ShadowToast.getTextOfLatestToast());
		((RatingBar) review.findViewById(R.id.ratingBar1)).setRating(4);
		click(review, R.id.btn_submit);
		waitUntil(review::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		JSONArray reviews = backend().table("reviews");
		JSONObject stored = reviews.getJSONObject(reviews.length() - 1);
		assertEquals(orderId, stored.getString("orderid"));
		// The rating is stored in the float's string form, so 4 becomes "4.0".
		assertEquals("4.0", stored.getString("starcount"));
		assertEquals("送得很快，东西新鲜，包装完好", stored.getString("pingjia"));
		JSONObject status = new JSONObject(OrderFixtures.get(com.welbera.system.Tmessage.ORDER_STATUS.replace("{orderid}", orderId)));
		assertTrue(status.getBoolean("pingjia"));

		PingJiaAddActivity again = Robolectric.buildActivity(PingJiaAddActivity.class, intent).setup().get();
		type(again, R.id.ed_YaJinEdit, "再评一次，看看会不会重复");
		((RatingBar) again.findViewById(R.id.ratingBar1)).setRating(5);
		click(again, R.id.btn_submit);
		waitForToast("该订单不能评价");
		// The refused screen stays open, and the review count is unchanged.
		assertFalse(again.isFinishing());
		assertEquals(reviews.length(), backend().table("reviews").length());
	}
}
