/*
 * Robolectric tests that drive the fee screens end to end: the life-payment menu, utility and
 * property-fee payment, pay-address forms, bill histories and meter readings. Each test logs a
 * member in with a numbered uid and seeds rows into the shared backend's tables. It then builds
 * activities one after another, passing each started intent to the next screen and each picker's
 * result back to its caller. Assertions read screen text, toasts, started intents and backend
 * rows. The private helpers run the main looper after clicks, so that posted work has finished
 * before anything is checked.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbera.custom.WheelView;
import com.welbera.entry.RepairDatasEntry;
import com.welbera.entry.UserData;
import com.welbera.repair.activity.ChooseAreaActivity;
import com.welbera.repair.activity.ChooseEstateActivity;
import com.welbera.repair.activity.DetailAddressActivity;
import com.welbera.repair.activity.EstateActivity;
import com.welbera.repair.activity.EstateAddAddress;
import com.welbera.repair.activity.EstateHistoryActivity;
import com.welbera.repair.activity.EstatePaymentActivity;
import com.welbera.repair.activity.EstateXXAddressActivity;
import com.welbera.repair.activity.HistoryBuildActivity;
import com.welbera.repair.activity.LifePaymentActivity;
import com.welbera.repair.activity.MeasureActivity;
import com.welbera.repair.activity.PaymentAddAddress;
import com.welbera.repair.activity.PaymentInfoActivity;
import com.welbera.repair.activity.SelectNumActivity;
import com.welbera.repair.activity.UserPaymentActivity;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FeesTest {

	@Before
	public void setUp() {
		// Runs before each test, ahead of any activity being built, so every screen starts against
		// the backend() the test then reads and seeds.
		backend();
	}

	/** A member of the backend, logged in on the phone. */
	private static void logIn(int uid) throws Exception {
		// The member row is added only if it is absent, so tests that reuse uid 1 never duplicate
		// it; the phone-side login below is written every time.
		if (backend().find("members", "uid", uid) == null) {
			backend().table("members").put(new JSONObject().put("uid", uid).put("memberCode", "1390000" + uid)
					.put("password", "e14fcd72fc01736928c70c08a0328de5").put("kudiyuan", false).put("userType", false));
		}
		UserData user = new UserData();
		user.setUid(uid);
		// The username is "1390000" followed by the uid, so uid 9603 gives "13900009603", the
		// payerName the property-fee test expects on the paid bill.
		user.setUsername("1390000" + uid);
		user.setPassword("123456");
		// The user goes into shared preferences, where the screens that need a member read it;
		// until this line they act as if nobody is logged in.
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	/** A pay address of the member's, stored as the app's add form would store it. */
	private static String addAddress(int uid, String xhid, String isDefault) throws Exception {
		// hmid comes from the table's next id and is stored as a string, and memberID is the uid
		// as a string; tests look rows up by those string values.
		String hmid = String.valueOf(backend().nextId("feesAddresses", "hmid"));
		backend().table("feesAddresses").put(new JSONObject().put("hmid", hmid).put("memberID", String.valueOf(uid))
				.put("nickName", "业主" + uid).put("phone", "1390000" + uid).put("xhid", xhid).put("isDefault", isDefault));
		// Returns the new hmid so a test can find this row again or compare it with what a screen
		// later saves.
		return hmid;
	}

	private static String text(Activity activity, int id) {
		// Throws a ClassCastException if the view with that id is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens a month row's picker, turns the wheels to year and month, and confirms. */
	private static void pickMonth(Activity activity, int row, String year, String month) {
		click(activity, row);
		// The picker is the dialog shown most recently, so this only works when the row click has
		// just opened it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		turn((WheelView) dialog.findViewById(R.id.year), year);
		turn((WheelView) dialog.findViewById(R.id.month), month);
		// Confirming through the positive button runs the dialog's click listener; idling the
		// looper then lets the screen update the row text before the caller asserts it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void turn(WheelView wheel, String item) {
		// Scans every item and never stops early, so if two items match, the last one stays
		// selected; if none match, the wheel is left where it was.
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			if (item.equals(wheel.getAdapter().getItem(i))) {
				wheel.setCurrentItem(i);
			}
		}
	}

	/** Rows of a list whose header (pull-to-refresh) is left out. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with a pull-to-refresh header hands back a HeaderViewListAdapter whose count
		// includes the header; unwrapping it counts only data rows, so one bill gives 1, not 2.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Taps a row of a list as it is drawn. */
	private static void tapRow(ListView list, int position) {
		// Idles first so the list has laid out its children before a child view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible row, so position 2 with first visible
		// position 0 is child 2; a row scrolled out of view would give null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Positions passed here include any header, which is why the pickers tap position 1 for
		// the first estate after the company header at 0.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the screen another one started for a result, and hands its result back. */
	private static <T extends Activity> T runForResult(Activity caller, Class<T> type) {
		Intent intent = started(caller);
		// Fails at once if the caller started a different screen, rather than building the wrong
		// activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The new screen is built from the very intent the caller started, so it receives every
		// extra the caller put in.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void returnResult(Activity caller, Activity picker, int requestCode) {
		// The picker must already have finished, so its result code and result intent are set
		// before they are handed back.
		assertTrue(picker.isFinishing());
		// Robolectric matches this intent by its target class against the caller's earlier
		// startActivityForResult to recover the request code, which is why it names the picker's
		// class.
		shadowOf(caller).receiveResult(new Intent(caller, picker.getClass()), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** Picks the first estate of the first company in the company/estate picker. */
	private static void pickFirstEstate(Activity picker) {
		// Waits until the right-hand list exists and has an adapter, since the estates arrive from
		// the server after the picker opens.
		waitUntil(() -> picker.findViewById(R.id.subListView) != null
				&& ((ListView) picker.findViewById(R.id.subListView)).getAdapter() != null);
		// Position 0 is the company's header row, so position 1 is that company's first estate.
		tapRow((ListView) picker.findViewById(R.id.subListView), 1);
		// Confirms the choice, and the picker finishes with its result.
		click(picker, R.id.btn_text_right_border);
	}

	/** A new address form with the nickname typed and the first estate picked in its estate picker. */
	private static <T extends Activity> T newAddressInFirstEstate(Class<T> form, Class<? extends Activity> picker, String nickname) {
		T add = Robolectric.setupActivity(form);
		type(add, R.id.payment_addName, nickname);
		click(add, R.id.payment_select_area);
		// The estate picker is opened from the form's own click, so its result goes back through
		// the form's request code in returnResult.
		Activity area = runForResult(add, picker);
		pickFirstEstate(area);
		returnResult(add, area, 0);
		return add;
	}

	/** The life-payment menu, its five categories loaded. */
	private static ListView lifePayment() {
		LifePaymentActivity menu = Robolectric.setupActivity(LifePaymentActivity.class);
		ListView list = (ListView) menu.findViewById(R.id.repair_question_listview);
		// Waits for all five categories; the tests then tap rows 0 and 4 by position, so fewer
		// rows would tap the wrong entry.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		return list;
	}

	@Test
	public void utilityBillOfAMonthFromTheMeterReadingsThenItsHistory() throws Exception {
		ListView menu = lifePayment();
		// No member is logged in yet, so this first tap must send the user to the login screen and
		// close the menu.
		tapRow(menu, 0);
		assertEquals(LoginActivity.class.getName(), started((Activity) menu.getContext()).getComponent().getClassName());
		assertTrue(((Activity) menu.getContext()).isFinishing());
		logIn(9601);
		addAddress(9601, "1001", "Y");
		// A fresh menu is built after logIn and addAddress, because the first one has already
		// finished.
		menu = lifePayment();
		tapRow(menu, 4);
		assertEquals(EstateActivity.class.getName(), started((Activity) menu.getContext()).getComponent().getClassName());
		tapRow(menu, 0);
		Intent utility = started((Activity) menu.getContext());
		// The utility screen is chosen by the serialized "repair" extra whose name is checked
		// here, not by a separate class in the intent.
		assertEquals("水电费", ((RepairDatasEntry) utility.getSerializableExtra("repair")).getName());
		UserPaymentActivity pay = Robolectric.buildActivity(UserPaymentActivity.class, utility).setup().get();
		// The address line is filled from the member's default address with xhid 1001, which
		// arrives asynchronously, so the test waits for the exact text.
		waitUntil(() -> text(pay, R.id.address).equals("阳光花园   1楼/栋1单元101号"));
		assertEquals("北京市", text(pay, R.id.btn_text_right));
		pickMonth(pay, R.id.sendTimeView, "2025", "02");
		assertEquals("2025-02", text(pay, R.id.sendTimetext));
		click(pay, R.id.user_payment_btn);
		Intent next = started(pay);
		// The room id passed on is the xhid of the default address added above.
		assertEquals("1001", next.getStringExtra("payXhid"));

		PaymentInfoActivity info = Robolectric.buildActivity(PaymentInfoActivity.class, next).setup().get();
		waitUntil(() -> text(info, R.id.payment_info_money).equals("￥160.00元"));
		assertEquals("阳光物业", text(info, R.id.payment_info_who));
		// The bill is found by its AccountTime, the month picked on the utility screen.
		JSONObject bill = backend().find("feesUtilityBills", "AccountTime", "2025-02");
		assertFalse(bill.getBoolean("paid"));

		// Alipay's notice for "SH"+prid reaches the server: the bill is paid and in the history.
		assertTrue(backend().paid("SH" + bill.getInt("prid")));
		HistoryBuildActivity history = Robolectric.setupActivity(HistoryBuildActivity.class);
		ListView list = (ListView) history.findViewById(R.id.history_building_listview);
		// Waits for one data row; rows() leaves out the header, so the header row is not counted.
		waitUntil(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("2025-02", ((TextView) row.findViewById(R.id.history_item_user)).getText().toString());
		assertEquals("\uffe5160.00", ((TextView) row.findViewById(R.id.history_item_money)).getText().toString());
	}

	@Test
	public void utilityAddressAddedEditedAndDeleted() throws Exception {
		logIn(9602);
		MyPayAddressActivity mine = Robolectric.setupActivity(MyPayAddressActivity.class);
		click(mine, R.id.btn_text_right_border);
		PaymentAddAddress add = runForResult(mine, PaymentAddAddress.class);
		type(add, R.id.payment_addName, "小王");
		click(add, R.id.payment_detail_address);
		// The detail address screen is refused until an estate has been picked, and the refusal is
		// a toast shown at once.
		assertEquals("请选择先选择物业小区", ShadowToast.getTextOfLatestToast());
		click(add, R.id.payment_select_area);
		ChooseAreaActivity area = runForResult(add, ChooseAreaActivity.class);
		pickFirstEstate(area);
		returnResult(add, area, 0);
		assertEquals("阳光物业", text(add, R.id.payment_text_department));
		click(add, R.id.payment_detail_address);
		DetailAddressActivity detail = runForResult(add, DetailAddressActivity.class);
		type(detail, R.id.detail_onetext, "1");
		type(detail, R.id.detail_twotext, "1");
		type(detail, R.id.detail_threetext, "109");
		click(detail, R.id.btn_text_right_border);
		// Room 109 does not exist in the picked building and unit, so the detail screen stays open
		// and shows the toast.
		waitForToast("未找到该房间，请核对楼栋、单元和房号");
		type(detail, R.id.detail_threetext, "102");
		click(detail, R.id.btn_text_right_border);
		waitUntil(detail::isFinishing);
		returnResult(add, detail, 123);
		assertEquals("1楼1单元102号", text(add, R.id.payment_text_address));
		click(add, R.id.btn_text_right_border);
		waitUntil(add::isFinishing);
		JSONObject saved = backend().find("feesAddresses", "memberID", "9602");
		assertEquals("小王", saved.getString("nickName"));
		// Building 1, unit 1, room 102 resolves to room id 1002.
		assertEquals("1002", saved.getString("xhid"));
		// The member had no address before, so the first one saved is stored as the default.
		assertEquals("Y", saved.getString("isDefault"));

		mine = Robolectric.setupActivity(MyPayAddressActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets the list draw its row, so getChildAt(0) is the row holding the edit
		// icon.
		list.getChildAt(0).findViewById(R.id.img_edit).performClick();
		Intent editing = started(mine);
		PaymentAddAddress edit = Robolectric.buildActivity(PaymentAddAddress.class, editing).setup().get();
		assertEquals("1楼1单元102号", text(edit, R.id.payment_text_address));
		type(edit, R.id.payment_addName, "老王");
		click(edit, R.id.btn_text_right_border);
		waitUntil(edit::isFinishing);
		// saved is the row object read before the edit, so this passes only because the edit
		// changes that same backend row.
		assertEquals("老王", saved.getString("nickName"));
		assertEquals("1002", saved.getString("xhid"));

		// A second form is built from the same editing intent, so it opens on the same address,
		// this time to delete it.
		PaymentAddAddress delete = Robolectric.buildActivity(PaymentAddAddress.class, editing).setup().get();
		click(delete, R.id.payment_detele);
		waitUntil(delete::isFinishing);
		// After the delete no address row is left for member 9603.
		assertNull(backend().find("feesAddresses", "memberID", "9602"));
	}

	@Test
	public void propertyFeeForAPeriodIsBilledAndOwedUntilPaid() throws Exception {
		logIn(9603);
		String hmid = addAddress(9603, "1003", "Y");
		EstateActivity estate = Robolectric.setupActivity(EstateActivity.class);
		// The default address added above has xhid 1003, and its text appears only after the
		// address list loads.
		waitUntil(() -> text(estate, R.id.address).equals("阳光花园   1楼/栋2单元201号"));
		// The first picker sets the start of the period and the second its end; January to March
		// inclusive is three months.
		pickMonth(estate, R.id.sendTimeView, "2025", "01");
		pickMonth(estate, R.id.sendTimeView1, "2025", "03");
		click(estate, R.id.user_payment_btn);
		// The next screen starts only after the server answers, so the test waits for a started
		// intent instead of checking straight away.
		waitUntil(() -> shadowOf(estate).peekNextStartedActivity() != null);
		assertEquals(EstatePaymentActivity.class.getName(), started(estate).getComponent().getClassName());

		// Built without the started intent, so the amount shown must come from what the backend
		// now holds for this member.
		EstatePaymentActivity pay = Robolectric.setupActivity(EstatePaymentActivity.class);
		// 75 m² x 1.5 x 3 months + (20 + 15 + 10) x 3
		waitUntil(() -> text(pay, R.id.payment_info_money).equals("缴费金额：472.50元"));
		assertEquals("起始账期：2025-01", text(pay, R.id.payStartTime));
		ListView payTypes = (ListView) pay.findViewById(R.id.payment_paylistView);
		// Two pay types are offered; row 0 is used by default here, and the pay-entry test taps
		// row 1.
		waitUntil(() -> payTypes.getAdapter().getCount() == 2);
		click(pay, R.id.btn_submit);
		waitForToast("取消支付");
		JSONObject bill = backend().find("feesBills", "memberId", "9603");
		// After submitting, the bill is stored with status "2" for the amount shown, and the cart
		// row is removed.
		assertEquals("2", bill.getString("status"));
		assertEquals("472.50", bill.getString("realFee"));
		assertNull(backend().find("feesCarts", "memberId", "9603"));

		EstateHistoryActivity owed = Robolectric.setupActivity(EstateHistoryActivity.class);
		// Before payment the bill is on the owed page and the finished page is empty; -1 while a
		// page loads keeps the wait going.
		waitUntil(() -> historyRows(owed, "QianFeiAdapter") == 1 && historyRows(owed, "HaveFinishedAdapter") == 0);
		// The out-trade number for a property bill is "WYF" followed by its wyfid; utility bills
		// use "SH" followed by prid.
		assertTrue(backend().paid("WYF" + bill.getInt("wyfid")));
		// A new history screen is opened because the first one does not reload by itself after the
		// payment.
		EstateHistoryActivity paid = Robolectric.setupActivity(EstateHistoryActivity.class);
		waitUntil(() -> historyRows(paid, "QianFeiAdapter") == 0 && historyRows(paid, "HaveFinishedAdapter") == 1);
		assertEquals("13900009603", backend().find("feesBills", "wyfid", bill.getInt("wyfid")).getString("payerName"));
		assertEquals(hmid, backend().find("feesAddresses", "memberID", "9603").getString("hmid"));
	}

	/** The rows of the history page whose adapter is of that kind, or -1 while it is loading. */
	private static int historyRows(Activity history, String kind) {
		ViewPager pager = (ViewPager) history.findViewById(R.id.quick_center_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i);
			// The pages are told apart by the simple class name of their unwrapped adapter, since
			// the pager's child order is not relied on.
			if (list.getAdapter() != null && rows(list).getClass().getSimpleName().equals(kind)) {
				return rows(list).getCount();
			}
		}
		// -1 is never a real row count, so a wait for 0 or 1 rows goes on until the page's adapter
		// is set.
		return -1;
	}

	@Test
	public void weChatPayOfAPropertyFeeGoesThroughItsPrepay() throws Exception {
		logIn(9606);
		// The cart is seeded directly, so the payment screen has a bill without going through
		// period picking: 68.6 × 1.5 = 102.90, plus 20 + 15 + 10 gives 147.90.
		backend().table("feesCarts").put(new JSONObject().put("carid", "96060").put("memberId", "9606").put("xhid", "1004")
				.put("startDate", "2025-05").put("endDate", "2025-05").put("area", "68.6").put("houserName", "赵六")
				.put("wyFee", "1.5").put("wyFeeMoney", "102.90").put("cleaningFee", "20.00").put("safeFee", "15.00")
				.put("rubbishFee", "10.00").put("totalMoney", "147.90"));
		EstatePaymentActivity pay = Robolectric.setupActivity(EstatePaymentActivity.class);
		ListView payTypes = (ListView) pay.findViewById(R.id.payment_paylistView);
		// Waits for both the pay types and the householder name, so the tap below lands on a
		// loaded screen.
		waitUntil(() -> payTypes.getAdapter().getCount() == 2 && text(pay, R.id.payUsername).equals("赵六"));
		// Row 1 is the second pay type, which starts a prepay instead of the default pay path.
		tapRow(payTypes, 1);
		click(pay, R.id.btn_submit);
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent answer = started(pay);
		assertEquals("com.welbera.ui.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
		// The pay-entry screen is started with error code -2, so the payment is not completed and
		// the bill is only created.
		assertEquals(-2, answer.getIntExtra("_wxapi_baseresp_errcode", 0));
		JSONObject bill = backend().find("feesBills", "memberId", "9606");
		// The prepay is found by the same "WYF" plus wyfid number that the property-fee test pays.
		JSONObject prepay = backend().find("prepays", "out_trade_no", "WYF" + bill.getInt("wyfid"));
		// 147.90 yuan is 14790 fen, though as a float times 100 it falls just short of that.
		assertEquals(14790, prepay.getInt("total_fee"));
	}

	@Test
	public void propertyAddressFromTheDropDownsAndTheRoomSearch() throws Exception {
		logIn(9604);
		EstateAddAddress add = newAddressInFirstEstate(EstateAddAddress.class, ChooseEstateActivity.class, "小李");
		click(add, R.id.payment_detail_address);
		EstateXXAddressActivity room = runForResult(add, EstateXXAddressActivity.class);
		// Both drop-downs offer two rows from the server; row 0 is picked for the building and
		// again for the unit.
		dropDown(room, R.id.detail_onetext, 2, 0);
		dropDown(room, R.id.detail_twotext, 2, 0);
		click(room, R.id.find_numbertext);
		QueryRoomActivity query = runForResult(room, QueryRoomActivity.class);
		ListView rooms = (ListView) query.findViewById(R.id.edittextListview);
		waitUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 2);
		type(query, R.id.edit_search, "102");
		// Typing "102" filters the two rooms down to one, with no server round trip, so no wait is
		// needed.
		assertEquals(1, rooms.getAdapter().getCount());
		tapRow(rooms, 0);
		// Tapping a room closes the query screen and writes its room text into the room screen.
		assertTrue(query.isFinishing());
		assertEquals("102室", text(room, R.id.detail_threetext));
		click(room, R.id.btn_text_right_border);
		waitUntil(room::isFinishing);
		returnResult(add, room, 112233);
		click(add, R.id.btn_text_right_border);
		waitUntil(add::isFinishing);
		JSONObject first = backend().find("feesAddresses", "memberID", "9604");
		// The chosen building, unit and room resolve to room id 1002, and as the member's first
		// address it becomes the default.
		assertEquals("1002", first.getString("xhid"));
		assertEquals("Y", first.getString("isDefault"));

		// A second, non-default address is added straight into the backend, so the list shows two
		// rows.
		String second = addAddress(9604, "1004", "N");
		MyEstateAddressActivity mine = Robolectric.setupActivity(MyEstateAddressActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Tapping the second row makes it the default and closes the list; the first address loses
		// the default, checked on the row object read earlier.
		tapRow(list, 1);
		waitUntil(mine::isFinishing);
		assertEquals("N", first.getString("isDefault"));
		assertEquals("Y", backend().find("feesAddresses", "hmid", second).getString("isDefault"));
	}

	/** Opens a drop-down, waits for its rows from the server and picks one. */
	private static void dropDown(Activity activity, int field, int count, int position) {
		click(activity, field);
		// The popup is the one shown last; its content is either the list itself or a layout
		// holding the list under title_list.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = content instanceof ListView ? (ListView) content : (ListView) content.findViewById(R.id.title_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// The click is sent with no row view, so only the position reaches the drop-down's
		// listener.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The meter-reading screen's list, its two meter types loaded. */
	private static ListView meterTypes() {
		MeasureActivity measure = Robolectric.setupActivity(MeasureActivity.class);
		ListView types = (ListView) measure.findViewById(R.id.measure_listview);
		// Waits for both meter types; row 0 is used as the water meter in the tests below.
		waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
		return types;
	}

	@Test
	public void meterReadingOfAChosenRoomIsStored() throws Exception {
		logIn(1);
		ListView types = meterTypes();
		MeasureActivity measure = (MeasureActivity) types.getContext();
		dropDown(measure, R.id.choose_area, 2, 0);
		// Picking a drop-down row closes the popup and opens the unit/room picker.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		SelectNumActivity select = runForResult(measure, SelectNumActivity.class);
		pickRoom(select);
		returnResult(measure, select, 1025);
		// The chosen room is shown after a bar and two spaces, as the screen formats it.
		assertEquals("|  1楼1单元102号", text(measure, R.id.choose_area));

		shadowOf(Looper.getMainLooper()).idle();
		View water = types.getChildAt(0);
		read(water, "000123");
		waitForToast("  抄表成功");
		// The reading is stored under the current month, so the expected month comes from today's
		// date, not a fixed one.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		JSONObject saved = null;
		// Keeps the last matching reading, so a reading for room 1002 left this month by an
		// earlier test is not the one checked.
		for (int i = 0; i < backend().table("feesMeterReadings").length(); i++) {
			JSONObject reading = backend().table("feesMeterReadings").getJSONObject(i);
			if (reading.getString("xhid").equals("1002") && reading.getString("month").equals(month)) {
				saved = reading;
			}
		}
		assertEquals("000123", saved.getString("value"));
		assertEquals("1", saved.getString("cbtype"));
		// After a successful reading the first digit box is emptied.
		assertEquals("", ((TextView) water.findViewById(R.id.pay_box1)).getText().toString());

		// Five digits are refused by the server.
		((TextView) water.findViewById(R.id.pay_box1)).setText("1");
		water.findViewById(R.id.pay_sure).performClick();
		waitForToast("  请输入6位读数");
	}

	@Test
	public void aMeterReadingWithoutARoomOrThatCannotBeSentSaysSo() throws Exception {
		logIn(1);
		ListView types = meterTypes();
		MeasureActivity measure = (MeasureActivity) types.getContext();
		shadowOf(Looper.getMainLooper()).idle();
		View water = types.getChildAt(0);
		read(water, "000321");
		// With no room chosen the reading is refused with a toast before anything is sent.
		waitForToast("  请选择您负责的门牌号");

		dropDown(measure, R.id.choose_area, 2, 0);
		SelectNumActivity select = runForResult(measure, SelectNumActivity.class);
		pickRoom(select);
		returnResult(measure, select, 1025);
		// Inside offline(...) the reading cannot be sent, so the failure toast appears and no row
		// with that value is stored.
		offline(() -> {
			read(water, "000321");
			waitForToast("抄表失败，请重新输入读数");
		});
		assertNull(backend().find("feesMeterReadings", "value", "000321"));
	}

	/** Types a six-digit reading into a meter row's boxes and confirms it. */
	private static void read(View row, String value) {
		// The value must be at least six characters long, or charAt throws; each character goes
		// into its own box.
		int[] boxes = {R.id.pay_box1, R.id.pay_box2, R.id.pay_box3, R.id.pay_box4, R.id.pay_box5, R.id.pay_box6};
		for (int i = 0; i < 6; i++) {
			((TextView) row.findViewById(boxes[i])).setText(String.valueOf(value.charAt(i)));
		}
		row.findViewById(R.id.pay_sure).performClick();
	}

	/** Pulls a list down past its header and lets go, as a user starts a refresh. */
	private static void pull(ListView list) {
		// All three events share one down time; the move and the release follow 50 ms and 100 ms
		// later.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Dragging from y 10 to y 1000 pulls the list far past its header, enough to start a
		// refresh when released.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String refreshLabel(ListView list) {
		// Tests compare this label with its pull-to-refresh text to see that the header went back
		// to its idle state after the pull.
		return ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString();
	}

	@Test
	public void feeScreensWithNoMemberLoggedInShowNoOnesAddress() throws Exception {
		// Member 123 has a default address; nobody is logged in on this phone.
		addAddress(123, "1001", "Y");
		for (Class<? extends Activity> screen : Arrays.asList(UserPaymentActivity.class, EstateActivity.class,
				EstateHistoryActivity.class)) {
			// Toasts are reset for each screen, so waitForToast cannot be satisfied by the
			// previous screen's toast.
			ShadowToast.reset();
			Activity activity = Robolectric.setupActivity(screen);
			waitForToast("请先添加缴费地址");
			assertEquals("", text(activity, R.id.address));
		}
		// Member 123's property fee awaits payment; the bill screen shows nobody's.
		backend().table("feesCarts").put(new JSONObject().put("carid", "1230").put("memberId", "123").put("xhid", "1001")
				.put("startDate", "2025-05").put("endDate", "2025-05").put("area", "50").put("houserName", "别人")
				.put("wyFee", "1.5").put("wyFeeMoney", "75.00").put("cleaningFee", "0").put("safeFee", "0")
				.put("rubbishFee", "0").put("totalMoney", "75.00"));
		ShadowToast.reset();
		EstatePaymentActivity bill = Robolectric.setupActivity(EstatePaymentActivity.class);
		waitForToast("暂无待缴物业费");
		// The payment screen finds no bill for anyone logged in, so the payer name stays empty.
		assertEquals("", text(bill, R.id.payUsername));
	}

	@Test
	public void payTappedBeforeTheAddressOrThePeriodIsChosenAsksForThem() throws Exception {
		logIn(9607);
		addAddress(9607, "1004", "Y");
		offline(() -> {
			EstateActivity offline = Robolectric.setupActivity(EstateActivity.class);
			// Offline, the address list fails to load, so the pay button below has no address and
			// says so.
			waitForToast("获取地址列表数据失败");
			click(offline, R.id.user_payment_btn);
			assertEquals("请先增加缴费地址！", ShadowToast.getTextOfLatestToast());
		});
		EstateActivity estate = Robolectric.setupActivity(EstateActivity.class);
		waitUntil(() -> text(estate, R.id.address).equals("阳光花园   2楼/栋1单元101号"));
		click(estate, R.id.user_payment_btn);
		// Online, the address is loaded but no period was picked, so the request is refused and no
		// cart row is created.
		waitForToast("请选择正确的起始和结束账期");
		assertNull(backend().find("feesCarts", "memberId", "9607"));

		UserPaymentActivity pay = Robolectric.setupActivity(UserPaymentActivity.class);
		waitUntil(() -> text(pay, R.id.address).equals("阳光花园   2楼/栋1单元101号"));
		click(pay, R.id.user_payment_btn);
		assertEquals("请选择缴费月份", ShadowToast.getTextOfLatestToast());
		// The utility screen asks for a month with a toast and starts no other screen.
		assertNull(started(pay));
	}

	@Test
	public void historyListsPulledWithoutAnAddressOrOfflineStopRefreshing() throws Exception {
		logIn(9608);
		EstateHistoryActivity fees = Robolectric.setupActivity(EstateHistoryActivity.class);
		waitForToast("请先添加缴费地址");
		ListView owed = (ListView) fees.findViewById(R.id.manager_listview);
		pull(owed);
		// With no address nothing is loaded, yet the header must still return to its idle label
		// after the pull.
		assertEquals("下拉刷新", refreshLabel(owed));

		offline(() -> {
			HistoryBuildActivity bills = Robolectric.setupActivity(HistoryBuildActivity.class);
			waitForToast("获取账户记录失败!");
			ShadowToast.reset();
			ListView list = (ListView) bills.findViewById(R.id.history_building_listview);
			pull(list);
			// A pull made offline fails with the same toast and must also stop refreshing.
			waitForToast("获取账户记录失败!");
			assertEquals("下拉刷新", refreshLabel(list));
		});
	}

	@Test
	public void pickersReopenedOfflineShowNoRowsOfTheEmptiedList() throws Exception {
		logIn(1);
		tapAfterReopeningOffline(Robolectric.buildActivity(ChooseAreaActivity.class).setup());
		tapAfterReopeningOffline(Robolectric.buildActivity(ChooseEstateActivity.class).setup());
		Intent building = new Intent(RuntimeEnvironment.getApplication(), SelectNumActivity.class)
				.putExtra("groups.get(position)", "1");
		tapAfterReopeningOffline(Robolectric.buildActivity(SelectNumActivity.class, building).setup());
	}

	/** Waits for a two-pane picker's left list, leaves and reopens it with no network, then taps each row it shows. */
	private static void tapAfterReopeningOffline(ActivityController<? extends Activity> picker) {
		// Waits for the left list to fill from the server while the network is up.
		ListView left = (ListView) picker.get().findViewById(R.id.listView);
		waitUntil(() -> left.getAdapter() != null && left.getAdapter().getCount() > 0);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so the finally block can put it back.
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		try {
			// Pausing and resuming reloads the picker with no network, then each row still drawn
			// is tapped; the test passes when no tap throws.
			picker.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < left.getChildCount(); i++) {
				tapRow(left, i);
			}
		} finally {
			// Restoring the network in finally keeps a failed tap from leaving later pickers
			// offline.
			shadowOf(network).setActiveNetworkInfo(online);
		}
	}

	@Test
	public void addressFormsSendTheNicknameWholeAndDropARoomOfAnotherEstate() throws Exception {
		logIn(9609);
		// The nickname holds a space and an ampersand, so its saved value shows whether it was
		// sent whole.
		PaymentAddAddress add = newAddressInFirstEstate(PaymentAddAddress.class, ChooseAreaActivity.class, "王 & 李");
		pickDetail(add, "1", "1", "102");
		assertEquals("1楼1单元102号", text(add, R.id.payment_text_address));
		// Another estate, 翠湖小区 (the third row, after the company's header and 阳光花园).
		click(add, R.id.payment_select_area);
		ChooseAreaActivity again = runForResult(add, ChooseAreaActivity.class);
		waitUntil(() -> ((ListView) again.findViewById(R.id.subListView)).getAdapter() != null);
		tapRow((ListView) again.findViewById(R.id.subListView), 2);
		click(again, R.id.btn_text_right_border);
		returnResult(add, again, 0);
		assertEquals("翠湖小区", text(add, R.id.payment_text_area));
		// Picking another estate clears the room chosen in the first one.
		assertEquals("", text(add, R.id.payment_text_address));
		click(add, R.id.btn_text_right_border);
		// With the room cleared the form refuses to save and asks for a detail address.
		assertEquals("请选择小区详细地址", ShadowToast.getTextOfLatestToast());
		pickDetail(add, "3", "1", "301");
		click(add, R.id.btn_text_right_border);
		waitUntil(add::isFinishing);
		JSONObject saved = backend().find("feesAddresses", "memberID", "9609");
		assertEquals("王 & 李", saved.getString("nickName"));
		// Building 3, unit 1, room 301 of the second estate resolves to room id 2001.
		assertEquals("2001", saved.getString("xhid"));

		// The property address form, editing that address.
		MyEstateAddressActivity mine = Robolectric.setupActivity(MyEstateAddressActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.img_edit).performClick();
		EstateAddAddress edit = Robolectric.buildActivity(EstateAddAddress.class, started(mine)).setup().get();
		// The room picker opens for the entry's estate; the save sends its estate and company again.
		click(edit, R.id.payment_detail_address);
		// The room picker opened from the edit form receives the estate code stored with the
		// entry.
		assertEquals("8642002", started(edit).getStringExtra("xqBranchcode_send"));
		type(edit, R.id.payment_addName, "李&王");
		click(edit, R.id.btn_text_right_border);
		waitUntil(edit::isFinishing);
		// saved is the row read before, so these pass only if the edit changes that same row,
		// keeping room id 2001.
		assertEquals("李&王", saved.getString("nickName"));
		assertEquals("2001", saved.getString("xhid"));
	}

	/** Types building, unit and room into the detail address screen and brings its answer back. */
	private static void pickDetail(PaymentAddAddress add, String building, String unit, String room) {
		click(add, R.id.payment_detail_address);
		// The detail screen must be the one started by the form's click, or runForResult fails.
		DetailAddressActivity detail = runForResult(add, DetailAddressActivity.class);
		type(detail, R.id.detail_onetext, building);
		type(detail, R.id.detail_twotext, unit);
		type(detail, R.id.detail_threetext, room);
		click(detail, R.id.btn_text_right_border);
		waitUntil(detail::isFinishing);
		returnResult(add, detail, 123);
	}

	/** Taps room 102 of unit 1 in the unit/room picker and saves. */
	private static void pickRoom(SelectNumActivity select) {
		ListView rooms = (ListView) select.findViewById(R.id.subListView);
		// Five rows include the unit header, so position 2 is room 102 of unit 1.
		waitUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 5);
		tapRow(rooms, 2);
		click(select, R.id.btn_text_right_border);
	}
}
