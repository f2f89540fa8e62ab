/*
 * Tests the parking screens against the test backend. It covers the menu's login check, entering a
 * plate on the on-screen keyboard to find its card, pricing a rental by months or days and paying
 * for it, and the paged history with current packages. Members log in through logIn with community
 * "1" saved alongside. PayTask's answer is reset after every test, so a success set in one test
 * does not reach the others. Several tests check that a page loads when the list stops at its
 * bottom, and that each page is fetched only once.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welbera.entry.ParkingHistoryEntry;
import com.welbera.entry.UserData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	@Before
	public void setUp() {
		backend();
	}

	@After
	public void unpaid() {
		// Puts back "6001" after each test; payForADaysThenTheCardRunsLonger sets "9000", under
		// which the screen reports success.
		PayTask.setAnswer("6001");
	}

	/** Logs uid in, in community xqid "1". */
	private static void logIn(int uid) {
		UserData user = new UserData();
		user.setUid(uid);
		// The username is built from the uid, e.g. uid 1 gives 13800001.
		user.setUsername("1380000" + uid);
		user.setPassword("123456");
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		XiaoQuEntry xiaoqu = new XiaoQuEntry();
		xiaoqu.xqid = "1";
		xiaoqu.xqname = "阳光花园";
		// The community is saved too; the parking rows the tests write use xqID "1".
		AppSharePreferencesUtil.saveXQName(RuntimeEnvironment.getApplication(), xiaoqu);
	}

	/** Taps the plate's keys on the on-screen keyboard. */
	private static void press(Activity activity, String plate) {
		KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		for (char c : plate.toCharArray()) {
			for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
				// Keys are matched by label, and a character with no key is skipped without a tap.
				if (String.valueOf(c).equals(String.valueOf(key.label))) {
					// Each tap lands at the key's centre, with the up event 50 ms after the down.
					float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
					long now = android.os.SystemClock.uptimeMillis();
					keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
					keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
					break;
				}
			}
		}
		// Idling the main looper runs the work posted by the taps before the caller checks the
		// boxes.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Every key of the keyboard shown lies inside the keyboard view, so none is cut off. */
	private static void allKeysShow(Activity activity) {
		KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
			// Only the right edge is checked against the view width; height is not checked.
			assertTrue(key.label + " is cut off", key.x + key.width <= keyboard.getWidth());
		}
	}

	@Test
	public void historyNeedsALogIn() {
		ParkingInfoActivity menu = Robolectric.setupActivity(ParkingInfoActivity.class);
		click(menu, R.id.parkingPayHistory);
		// While logged out, history is refused with a toast and the login screen is started, but
		// the pay page opens without a login.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started(menu).getComponent().getClassName());
		click(menu, R.id.parkingPayPage);
		assertEquals(ParkingNumberActivity.class.getName(), started(menu).getComponent().getClassName());

		logIn(1);
		// A fresh menu is used after logIn.
		menu = Robolectric.setupActivity(ParkingInfoActivity.class);
		click(menu, R.id.parkingPayHistory);
		assertEquals(ParkingHistoryActivity.class.getName(), started(menu).getComponent().getClassName());
	}

	@Test
	public void plateFromTheKeyboardFindsTheCard() {
		logIn(1);
		ParkingNumberActivity screen = Robolectric.setupActivity(ParkingNumberActivity.class);
		View keyboard = screen.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		allKeysShow(screen);
		// Six characters fill boxes 1 to 6 and leave the keyboard up; the seventh, "5", completes
		// the plate and hides it.
		press(screen, "京A1234");
		allKeysShow(screen);
		assertEquals("京", ((EditText) screen.findViewById(R.id.et_car_license_inputbox1)).getText().toString());
		assertEquals("4", ((EditText) screen.findViewById(R.id.et_car_license_inputbox6)).getText().toString());
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		press(screen, "5");
		assertEquals(View.GONE, keyboard.getVisibility());
		click(screen, R.id.parkingnumber_submit);
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent pay = started(screen);
		assertEquals(ParkingActivity.class.getName(), pay.getComponent().getClassName());
		// The next screen gets the found card's id, unitprice and pa_Name.
		assertEquals("1", pay.getStringExtra("id"));
		assertEquals("300", pay.getStringExtra("unitprice"));
		assertEquals("B1-023", pay.getStringExtra("pa_Name"));
	}

	@Test
	public void unknownPlateGetsTheServersMessage() {
		logIn(1);
		ParkingNumberActivity screen = Robolectric.setupActivity(ParkingNumberActivity.class);
		press(screen, "沪C00000");
		click(screen, R.id.parkingnumber_submit);
		waitForToast("未找到该车牌的停车卡");
		// An unknown plate only shows the backend's message and starts nothing.
		assertNull(started(screen));
	}

	@Test
	public void payForADaysThenTheCardRunsLonger() throws Exception {
		ParkingActivity screen = payScreen();
		TextView price = (TextView) screen.findViewById(R.id.parking_resultPrice);
		// The screen starts at one month of card 2, 250.0.
		assertEquals("250.0元", price.getText().toString());
		click(screen, R.id.iv_go_back);
		// iv_go_back raises the count to two months, 500.0.
		assertEquals("500.0元", price.getText().toString());
		click(screen, R.id.iv_go_ahead);
		click(screen, R.id.iv_go_ahead);
		assertEquals("天", ((TextView) screen.findViewById(R.id.parking_rentdanwei)).getText().toString());
		// Two iv_go_ahead taps lower the count and switch the unit to days. The figures fit a day
		// price of 250 / 31: 30 days give 241.94, and typing 4 gives 32.26.
		assertEquals("241.94元", price.getText().toString());
		type(screen, R.id.parking_rentDate, "4");
		assertEquals("32.26元", price.getText().toString());
		ListView payTypes = (ListView) screen.findViewById(R.id.parking_paylistView);
		waitUntil(() -> payTypes.getAdapter().getCount() == 2);

		PayTask.setAnswer("9000");
		click(screen, R.id.parking_submit);
		waitForToast("支付成功");
		// The success answer finishes the screen, but the stored parking order stays unpaid until
		// the backend records the payment.
		assertTrue(screen.isFinishing());
		// nextId minus 1 is the cb_id of the order just written.
		JSONObject order = backend().find("parkingOrders", "cb_id", backend().nextId("parkingOrders", "cb_id") - 1);
		assertEquals("32.26", order.getString("cb_Money"));
		assertEquals(4, order.getInt("payTime"));
		assertFalse(order.getBoolean("paid"));

		// Alipay's notice reaches the server; only then does the card run longer.
		assertTrue(backend().paid("PARK" + order.getInt("cb_id")));
		// Four days counted from today, today included, end three days on; both the card and the
		// order carry that end.
		String end = LocalDate.now().plusDays(3).toString();
		assertEquals(end, backend().find("parkingCards", "id", "2").getString("cb_EndDate"));
		assertEquals(end, order.getString("cb_EndDate"));
	}

	@Test
	public void historyPagesAndCurrentPackages() throws Exception {
		// A member id of its own keeps these rows apart from the other tests' history.
		int member = 9501;
		logIn(member);
		for (int i = 1; i <= 6; i++) {
			// Only the sixth order ends in the future; orders 1 to 5 ended 6 down to 2 months ago.
			String end = (i == 6 ? LocalDate.now().plusMonths(1) : LocalDate.now().minusMonths(7 - i)).toString();
			backend().table("parkingOrders").put(new JSONObject().put("cb_id", backend().nextId("parkingOrders", "cb_id"))
					.put("cardId", "1").put("memberID", String.valueOf(member)).put("xqID", "1").put("cb_Pai", "京A12345")
					.put("payTime", 1).put("payTimeType", "month").put("cb_Money", "300.00").put("cb_buyTime", "2026-0" + i + "-01")
					.put("paid", true).put("cb_BeginDate", "2026-0" + i + "-01").put("cb_EndDate", end));
		}
		ParkingHistoryActivity history = Robolectric.setupActivity(ParkingHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.history_building_listview);
		ListView current = (ListView) history.findViewById(R.id.manager_listview);
		TextView more = (TextView) history.findViewById(R.id.btn_more);
		// Six rows at five a page make the footer read page 1 of 2.
		waitUntil(() -> "上拉加载更多(1/2)".equals(more.getText().toString()));
		// header + 5 rows + footer
		assertEquals(7, list.getAdapter().getCount());
		waitUntil(() -> current.getAdapter() != null);
		assertEquals(View.VISIBLE, history.findViewById(R.id.parkingLinearLayout).getVisibility());
		assertEquals(2, current.getAdapter().getCount());

		// Two idle stops at the bottom load the next page.
		stopAtTheBottom(list, 2);
		// 8 = header + all 6 rows + footer, and the footer is then hidden.
		waitUntil(() -> list.getAdapter().getCount() == 8);
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
	}

	@Test
	public void historyLoadsEachPageOnceAfterAPageFailsToLoad() throws Exception {
		int member = 9502;
		logIn(member);
		for (int i = 1; i <= 11; i++) {
			// Eleven rows whose buy times rise by one day each: three pages of five.
			backend().table("parkingOrders").put(new JSONObject().put("cb_id", backend().nextId("parkingOrders", "cb_id"))
					.put("cardId", "1").put("memberID", String.valueOf(member)).put("xqID", "1").put("cb_Pai", "京A12345")
					.put("payTime", 1).put("payTimeType", "month").put("cb_Money", "300.00").put("cb_buyTime", "2025-01-" + (10 + i))
					.put("paid", true).put("cb_BeginDate", "2025-01-01").put("cb_EndDate", "2025-01-31"));
		}
		ParkingHistoryActivity history = Robolectric.setupActivity(ParkingHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.history_building_listview);
		TextView more = (TextView) history.findViewById(R.id.btn_more);
		waitUntil(() -> "上拉加载更多(1/3)".equals(more.getText().toString()));

		// Page 2 fails to load (no network), then loads on the next stops.
		offline(() -> {
			stopAtTheBottom(list, 2);
			waitUntil(() -> "加载失败，点击重试".equals(((TextView) history.findViewById(R.id.message)).getText().toString()));
		});
		// Back online, two more stops fetch page 2 once: 12 = header + 10 rows + footer.
		stopAtTheBottom(list, 2);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// Position 6 is the first row of page 2 and holds the sixth row's buy time, so the failed
		// attempt neither skipped nor repeated a page.
		assertEquals("2025-01-16", ((ParkingHistoryEntry) list.getAdapter().getItem(6)).cb_buyTime);
		// Page 3 loads on the next stop; two more while it loads fetch nothing.
		stopAtTheBottom(list, 3);
		// 13 = header + 11 rows + footer once page 3 is in.
		waitUntil(() -> list.getAdapter().getCount() == 13);

		// Every row is held: further stops fetch nothing.
		stopAtTheBottom(list, 2);
		idleAWhile();
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
	}

	@Test
	public void aClearedOrOverlongDurationKeepsItsPriceAndWeChatIsAskedForEveryFen() throws Exception {
		ParkingActivity screen = payScreen();
		TextView price = (TextView) screen.findViewById(R.id.parking_resultPrice);
		TextView unit = (TextView) screen.findViewById(R.id.parking_rentdanwei);
		// A cleared count and a tap on + start again at one day, priced as one day.
		type(screen, R.id.parking_rentDate, "");
		click(screen, R.id.iv_go_back);
		assertEquals("天", unit.getText().toString());
		// 8.06 is one day at the same day price that gave 32.26 for four days.
		assertEquals("8.06元", price.getText().toString());
		// A count longer than any number of days keeps the last one.
		type(screen, R.id.parking_rentDate, "99999999999");
		// The overlong text is replaced by the last count, 1, and the price stays at one day.
		assertEquals("1", ((TextView) screen.findViewById(R.id.parking_rentDate)).getText().toString());
		assertEquals("8.06元", price.getText().toString());

		click(screen, R.id.iv_go_back);
		// Two days: 16.13.
		assertEquals("16.13元", price.getText().toString());
		ListView payTypes = (ListView) screen.findViewById(R.id.parking_paylistView);
		waitUntil(() -> payTypes.getAdapter().getCount() == 2);
		// Row 1 is WeChat; its prepay total_fee is the price in fen, 16.13 × 100 = 1613.
		payTypes.performItemClick(null, 1, 1);
		// Read before submitting, so cbId is the id the new parking order takes, and PARK followed
		// by cbId is its trade number.
		int cbId = backend().nextId("parkingOrders", "cb_id");
		click(screen, R.id.parking_submit);
		waitUntil(() -> backend().find("prepays", "out_trade_no", "PARK" + cbId) != null);
		assertEquals(1613, backend().find("prepays", "out_trade_no", "PARK" + cbId).getInt("total_fee"));
	}

	/** The pay screen of card 2 (250 a month), logged in as member 1. */
	private static ParkingActivity payScreen() {
		logIn(1);
		// Carries the same extras as the plate lookup in plateFromTheKeyboardFindsTheCard, plus
		// c_Pai and cb_EndDate, for card 2 at 250 a month.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingActivity.class)
				.putExtra("id", "2").putExtra("c_Pai", "京B67890").putExtra("pa_Name", "B1-024")
				.putExtra("unitprice", "250").putExtra("cb_EndDate", "2025-12-31");
		return Robolectric.buildActivity(ParkingActivity.class, intent).setup().get();
	}
}
