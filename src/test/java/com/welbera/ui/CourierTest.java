/*
 * Exercises the courier features against the backend: applying with an ID photo, asking for grab
 * rights in a nearby community, the express-order centre, and the grab fragments, each hosted in a
 * plain FragmentActivity. Fixtures add members and jobs straight into the backend's tables and
 * write the logged-in user into shared preferences. locate() sets both the mocked LocationClient
 * fix and the application's location. served() replaces the network with one fixed reply or a
 * closed port, then waits on a probe request, which lets the tests check how screens handle bad or
 * failed replies.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.backend.CourierRoutes;
import com.welbera.entry.AllDatasEntry;
import com.welbera.entry.AutoEntry;
import com.welbera.entry.CommunityDatasEntry;
import com.welbera.entry.ContentEntry;
import com.welbera.entry.DatasEntry;
import com.welbera.entry.UserData;
import com.welbera.fragment.AllSingleFragment;
import com.welbera.fragment.AutoRobFragment;
import com.welbera.fragment.ComeRobFragment;
import com.welbera.fragment.DropBySingleFragment;
import com.welbera.fragment.HurryToRobFragment;
import com.welbera.fragment.MyFastSingleFragment;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.widget.AuToRobAdapter;

import com.sun.net.httpserver.HttpServer;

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

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Courier: the application, community grab rights, the express-order centre and the grab centre. */
@RunWith(RobolectricTestRunner.class)
public class CourierTest {

	@Before
	public void setUp() {
		backend();
	}

	/** A fresh member (password 123456), logged in. */
	private static int member(boolean courier) throws Exception {
		// The phone number is "1365" followed by the uid padded to seven digits; uid 42 gives
		// 13650000042.
		int uid = backend().nextId("members", "uid");
		String phone = String.format("1365%07d", uid);
		backend().table("members").put(new JSONObject().put("uid", uid).put("memberCode", phone)
				.put("password", "e14fcd72fc01736928c70c08a0328de5").put("kudiyuan", courier).put("userType", false));
		UserData user = new UserData();
		user.setUid(uid);
		user.setUsername(phone);
		// The saved user keeps the same password hash as the backend row.
		user.setPassword("e14fcd72fc01736928c70c08a0328de5");
		user.setKudiyuan(courier);
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return uid;
	}

	/** A fresh job picked up at location, held by courierId (0: open). */
	private static String job(String location, int courierId, String isSended) throws Exception {
		// The order id is "T" plus the expressId, and the goal address contains the id, so
		// assertions can recognise the job's row.
		String id = String.valueOf(backend().nextId("expresses", "expressId"));
		backend().table("expresses").put(new JSONObject().put("expressId", id).put("orderId", "T" + id)
				.put("businessAddress", "阳光花园3号楼底商").put("goalAddress", "翠湖小区" + id + "号")
				.put("consignee", "收货人" + id).put("phone", "13900000199").put("sex", "1").put("totalPrice", "12")
				.put("count", 1).put("location", location).put("courierId", courierId).put("isSended", isSended));
		return id;
	}

	private static void locate(double lng, double lat) {
		BDLocation location = new BDLocation();
		location.setLongitude(lng);
		location.setLatitude(lat);
		// Sets both the LocationClient fix and the application's field, so screens see this point
		// whichever source they read.
		LocationClient.setMockLocation(location);
		((SystemInfo) RuntimeEnvironment.getApplication()).location = location;
	}

	private static ActivityController<FragmentActivity> host(Fragment fragment) {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// commitNow adds the fragment at once, so its views can be looked up as soon as this
		// returns.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	/** The list position of the job (header included), or -1. */
	private static int position(ListView list, String expressId) {
		ListAdapter adapter = list.getAdapter();
		// The adapter is null until the first reply; lists hold DatasEntry or AllDatasEntry items,
		// so both types are matched, and the position counts the header.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof DatasEntry && expressId.equals(((DatasEntry) item).getExpressId())
					|| item instanceof AllDatasEntry && expressId.equals(((AllDatasEntry) item).getExpressId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs the steps with every request answered by reply in place of the backend (null: out of reach,
	 * so the requests fail), and waits for those answers.
	 */
	private static void served(final String reply, Steps steps) throws Exception {
		// Port 0 makes the system pick a free port, and the server listens on loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// With a null reply the proxy port is set to 1, so no request reaches this handler and
			// the null is never read.
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The current port is saved and restored afterwards, so a call inside offline() or another
		// served() gets its own setting back.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", reply == null ? "1" : String.valueOf(server.getAddress().getPort()));
		try {
			steps.run();
			// One worker answers in the order sent: once this last request is answered, so are the steps' ones.
			final boolean[] answered = {false};
			// A 3000 ms timeout keeps the probe short when port 1 refuses it; success and failure
			// both count as answered.
			new HttpUtils(3000).send(HttpRequest.HttpMethod.GET, Tmessage.ALL_FASTSINGLE, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					answered[0] = true;
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					answered[0] = true;
				}
			});
			waitUntil(() -> answered[0]);
		} finally {
			System.setProperty("http.proxyPort", port);
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
		}
	}

	private static void leave(FragmentActivity host, Fragment fragment) {
		// Removes the fragment at once, so its views go while its requests may still be in flight.
		host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void applyAsCourierWithAnIdPhotoThenLogInAsCourier() throws Exception {
		int uid = member(false);
		ShopKeeperActivity apply = Robolectric.setupActivity(ShopKeeperActivity.class);
		click(apply, R.id.submit_apply);
		// The checks run on the screen in this order: empty number, a 17-character number, then a
		// missing photo, so each toast can be read straight away.
		assertEquals("身份证不能为空！", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.card_number, "11010119900101123");
		click(apply, R.id.submit_apply);
		assertEquals("身份证输入有误，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.card_number, "11010119900101123X");
		click(apply, R.id.submit_apply);
		assertEquals("请先上传身份证照片！", ShadowToast.getTextOfLatestToast());

		click(apply, R.id.express_load_person);
		// Item 1 of the chooser dialog picks the gallery, which starts a GET_CONTENT intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = started(apply);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Handing back the picked image makes the screen start the crop intent.
		shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = started(apply);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(apply).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		click(apply, R.id.submit_apply);
		waitUntil(apply::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		JSONObject application = backend().find("courierApplications", "memberId", uid);
		assertEquals("11010119900101123X", application.getString("sfzCode"));
		// The backend records how many photo bytes arrived, so more than zero shows the image was
		// sent.
		assertTrue(application.getInt("photoBytes") > 0);

		CourierRoutes.approve(backend(), uid);
		// The approval happens on the backend, so the saved user is cleared and a real login is
		// needed to pick up the courier flag.
		AppSharePreferencesUtil.clearUserInfo(apply);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.edit_name, String.format("1365%07d", uid));
		type(login, R.id.edit_pwd, "123456");
		click(login, R.id.btn_submit);
		waitUntil(login::isFinishing);
		assertTrue(AppSharePreferencesUtil.getUserInfo(login, false).isKudiyuan());
	}

	@Test
	public void applyToGrabInANearbyCommunityOnce() throws Exception {
		int uid = member(true);
		// A point near 翠湖小区; the assertion below expects 滨江苑 to be out of range.
		locate(116.405, 39.916);
		CommunityActivity communities = Robolectric.setupActivity(CommunityActivity.class);
		ListView list = (ListView) communities.findViewById(R.id.community_qiangdan_lv);
		waitUntil(() -> list.getAdapter() != null);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((CommunityDatasEntry) list.getAdapter().getItem(i)).getXqname()).append(' ');
		}
		// The collected names serve as the failure message.
		assertTrue(names.toString(), names.toString().contains("翠湖小区") && !names.toString().contains("滨江苑"));
		View row = row(list, 0);
		Button apply = (Button) row.findViewById(R.id.community_btnapply);
		assertEquals("申请抢单", apply.getText().toString());
		String xqid = ((CommunityDatasEntry) list.getAdapter().getItem(0)).getXqid();

		apply.performClick();
		waitForToast("申请成功，审批中");
		// The row is rebuilt from the adapter, so its label shows the status after the reply.
		waitUntil(() -> text(row(list, 0), R.id.community_btnapply).equals("审批中"));
		JSONObject right = backend().find("grabRights", "memberId", uid);
		assertEquals(xqid, right.getString("xqid"));
		assertEquals(0, right.getInt("sqStatus"));
		// The second click uses the same button view, and the server answers that an application
		// already exists.
		apply.performClick();
		waitForToast("已提交过申请，请勿重复申请");
	}

	@Test
	public void expressOrderCentreListsMyOrdersAndOpensTheTappedOne() throws Exception {
		int uid = member(true);
		String onTheWay = job("116.404,39.915", uid, "2");
		String delivered = job("116.404,39.915", uid, "1");
		// Two jobs belong to this courier (one on its way, one delivered) and one is open.
		String other = job("116.404,39.915", 0, "2");
		OrderFormActivity centre = Robolectric.setupActivity(OrderFormActivity.class);
		ListView mine = (ListView) centre.findViewById(R.id.quick_center_listview);
		// The default tab lists only this courier's job on its way.
		waitUntil(() -> position(mine, onTheWay) == 0 && mine.getAdapter().getCount() == 1);
		click(centre, R.id.btn_finished);
		// The finished tab lists only the delivered job.
		waitUntil(() -> position(mine, delivered) == 0 && mine.getAdapter().getCount() == 1);

		click(centre, R.id.center_index_all);
		ListView all = (ListView) centre.findViewById(R.id.all_fastsingle_listView);
		// The "all" list also shows the open job; position 0 is the header, so a job is found at 1
		// or more.
		waitUntil(() -> position(all, other) > 0);
		int at = position(all, delivered);
		assertEquals("已送达", text(row(all, at), R.id.orderform_orderState));
		// The click starts the detail screen with the AllDatasEntry as the "allsingle" extra.
		all.performItemClick(row(all, at), at, at);
		Intent detail = started(centre);
		assertEquals(delivered, ((AllDatasEntry) detail.getSerializableExtra("allsingle")).getExpressId());
		// The detail screen is built from the intent that was started, so it shows the entry that
		// was tapped.
		MyFastSingleDetail shown = Robolectric.buildActivity(MyFastSingleDetail.class, detail).setup().get();
		assertEquals("订单号：T" + delivered, text(shown.getWindow().getDecorView(), R.id.fastsingle_orderId));
		assertEquals("翠湖小区" + delivered + "号", text(shown.getWindow().getDecorView(), R.id.fastsingle_toPlace));
	}

	@Test
	public void orderListsOpenTheShownOrderAfterAReloadBreaksOff() throws Exception {
		int uid = member(true);
		String mine = job("116.404,39.915", uid, "2");
		ActivityController<OrderFormActivity> controller = Robolectric.buildActivity(OrderFormActivity.class).setup();
		OrderFormActivity centre = controller.get();
		ListView list = (ListView) centre.findViewById(R.id.quick_center_listview);
		waitUntil(() -> position(list, mine) == 0 && list.getAdapter().getCount() == 1);
		click(centre, R.id.center_index_all);
		ListView all = (ListView) centre.findViewById(R.id.all_fastsingle_listView);
		waitUntil(() -> position(all, mine) > 0);

		String whole = "{\"businessAddress\":\"b\",\"consignee\":\"c\",\"expressId\":\"0\",\"goalAddress\":\"g\",\"isSendedName\":\"配送中\","
				+ "\"orderId\":\"T0\",\"phone\":\"p\",\"sex\":\"1\",\"sendStatus\":\"1\",\"sendStatusName\":\"配送中\",\"totalPrice\":\"1\"}";
		// During the resume the reload gets one full entry and one holding only expressId "-1";
		// the clicks below must still open the job the lists showed before.
		served("{\"code\":\"000000\",\"message\":\"数据返回成功\",\"datas\":[" + whole + ",{\"expressId\":\"-1\"}]}",
				() -> controller.pause().resume());
		// The position is looked up again in the adapter the list holds after the reload.
		int at = position(all, mine);
		all.performItemClick(row(all, at), at, at);
		assertEquals(mine, ((AllDatasEntry) started(centre).getSerializableExtra("allsingle")).getExpressId());
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(mine, ((DatasEntry) started(centre).getSerializableExtra("fastsingle")).getExpressId());
	}

	@Test
	public void timedGrabTakesThePushedJob() throws Exception {
		int uid = member(true);
		String id = job("116.404,39.915", 0, "2");
		ContentEntry push = new ContentEntry();
		push.expressId = id;
		push.consignee = "赵先生";
		push.count = 3;
		push.totalPrice = "20";
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), Tmessage.DBDirectory, "welbera_kkcat.db");
		// Clearing the table first keeps pushes saved by earlier tests off the list.
		db.deleteAll(ContentEntry.class);
		db.save(push);
		FragmentActivity host = host(new HurryToRobFragment()).get();
		Button grab = (Button) host.findViewById(R.id.qiangdan_image);
		ListView list = (ListView) host.findViewById(R.id.all_fastsingle_listView);
		waitUntil(() -> grab.getVisibility() == View.VISIBLE);
		// The row shows the pushed count after an "x": count 3 gives "x3".
		assertEquals("x3", text(row(list, 0), R.id.grabsingle_singleCount));

		grab.performClick();
		waitForToast("抢单成功");
		waitUntil(() -> grab.getVisibility() == View.GONE);
		assertEquals(uid, backend().find("expresses", "expressId", id).getInt("courierId"));
		// After the grab the job belongs to this courier and the local push record is gone.
		assertTrue(db.findAll(ContentEntry.class).isEmpty());
	}

	@Test
	public void timedGrabKeepsItsRowsThroughPollsAndABadReplyAndStopsPollingWhenLeft() throws Exception {
		member(true);
		ContentEntry push = new ContentEntry();
		push.expressId = job("116.404,39.915", 0, "2");
		push.count = 2;
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), Tmessage.DBDirectory, "welbera_kkcat.db");
		db.deleteAll(ContentEntry.class);
		db.save(push);
		HurryToRobFragment fragment = new HurryToRobFragment();
		FragmentActivity host = host(fragment).get();
		Button grab = (Button) host.findViewById(R.id.qiangdan_image);
		ListView list = (ListView) host.findViewById(R.id.all_fastsingle_listView);
		waitUntil(() -> grab.getVisibility() == View.VISIBLE);
		ListAdapter shown = list.getAdapter();
		// The fragment polls while the test sleeps; the adapter captured before still holds its
		// one row.
		Thread.sleep(3500);
		assertEquals(1, shown.getCount());

		// A later poll replaces the adapter, which shows that polling goes on.
		waitUntil(() -> list.getAdapter() != shown);
		// An HTML reply is not the expected JSON, and the grab button stays visible.
		served("<html>", () -> grab.performClick());
		assertEquals(View.VISIBLE, grab.getVisibility());
		ListAdapter last = list.getAdapter();
		// The grab request fails on the closed port, and the fragment is removed before that
		// failure arrives.
		served(null, () -> {
			grab.performClick();
			leave(host, fragment);
		});
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		// After another 3.5 s the adapter is still the same object, so no poll replaced it after
		// the fragment left.
		assertSame(last, list.getAdapter());
		db.deleteAll(ContentEntry.class);
	}

	@Test
	public void openJobIsGrabbedOnceAndListedAmongMyOrders() throws Exception {
		int uid = member(true);
		String id = job("121.473,31.230", 0, "2");
		// The job lies near Shanghai, and this list shows it without locate() being called.
		ListView list = (ListView) host(new ComeRobFragment()).get().findViewById(R.id.all_fastsingle_listView);
		waitUntil(() -> position(list, id) > 0);
		View row = row(list, position(list, id));
		row.findViewById(R.id.cometorob_button).performClick();
		// The wait ends once the list has reloaded without the grabbed job.
		waitUntil(() -> list.getAdapter() != null && position(list, id) < 0);
		assertEquals(uid, backend().find("expresses", "expressId", id).getInt("courierId"));
		// The old row view is clicked again; the server reports that the job has already been
		// taken.
		row.findViewById(R.id.cometorob_button).performClick();
		waitForToast("手慢了，该订单已被抢走");

		ListView mine = (ListView) host(new MyFastSingleFragment()).get().findViewById(R.id.quick_center_listview);
		// The grabbed job now heads this courier's own order list.
		waitUntil(() -> position(mine, id) == 0);
	}

	@Test
	public void dropByListsOnlyJobsNearTheLocation() throws Exception {
		int uid = member(true);
		String near = job("116.406,39.917", 0, "2");
		String far = job("121.473,31.230", 0, "2");
		locate(116.405, 39.916);
		ListView list = (ListView) host(new DropBySingleFragment()).get().findViewById(R.id.all_fastsingle_listView);
		waitUntil(() -> position(list, near) > 0);
		// The near job is 0.001 away in each coordinate; the far one is in another city and is not
		// listed.
		assertEquals(-1, position(list, far));
		row(list, position(list, near)).findViewById(R.id.cometorob_button).performClick();
		waitForToast("抢单成功");
		assertEquals(uid, backend().find("expresses", "expressId", near).getInt("courierId"));
	}

	@Test
	public void listsLeftBeforeTheirRequestsFailDoNotTouchTheGoneScreen() throws Exception {
		member(true);
		locate(116.405, 39.916);
		// Each fragment is created and removed while its first requests head for the closed port;
		// the test passes if the failures that follow raise nothing.
		served(null, () -> {
			for (Fragment fragment : new Fragment[] {new AllSingleFragment(), new MyFastSingleFragment(), new AutoRobFragment(),
					new ComeRobFragment(), new DropBySingleFragment()}) {
				leave(host(fragment).get(), fragment);
			}
		});
	}

	@Test
	public void dropByPullToRefreshThatFailsEndsTheIndicator() throws Exception {
		member(true);
		String near = job("116.406,39.917", 0, "2");
		locate(116.405, 39.916);
		ListView list = (ListView) host(new DropBySingleFragment()).get().findViewById(R.id.all_fastsingle_listView);
		waitUntil(() -> position(list, near) > 0);
		served(null, () -> {
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
				// Down at y 10, then a move and an up at y 2000, sent straight to onTouchEvent so
				// the drag passes the header.
				list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 2000, 0));
			}
			// Checked inside the steps, before the failed reply is handled, while the header still
			// says it is refreshing.
			assertEquals("正在刷新…", text(row(list, 0), R.id.head_tipsTextView));
		});
		// Once the failure is handled the header returns to its pull prompt.
		assertEquals("下拉刷新", text(row(list, 0), R.id.head_tipsTextView));
	}

	@Test
	public void addAnAutoGrabRuleWithSearchThenCancelIt() throws Exception {
		int uid = member(true);
		ActivityController<FragmentActivity> host = host(new AutoRobFragment());
		ListView rules = (ListView) host.get().findViewById(R.id.auto_listview);
		waitUntil(() -> host.get().findViewById(R.id.loaddata).getVisibility() == View.GONE);
		// One row is listed before any rule is added.
		assertEquals(1, rules.getAdapter().getCount());
		click(host.get(), R.id.auto_rob_addButton);
		Intent add = started(host.get());
		// The first activity from the intent only checks that an empty form is refused.
		AutoRobAddAcitivity empty = Robolectric.buildActivity(AutoRobAddAcitivity.class, add).setup().get();
		click(empty, R.id.auto_address_addbutton);
		assertEquals("出发地不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		// A second activity from the same intent carries out the real flow.
		AutoRobAddAcitivity adding = Robolectric.buildActivity(AutoRobAddAcitivity.class, add).setup().get();
		click(adding, R.id.auto_add_fromPlace);
		AutoFromPlaceActivity from = Robolectric.buildActivity(AutoFromPlaceActivity.class, started(adding)).setup().get();
		ListView shops = (ListView) from.findViewById(R.id.edittextListview);
		waitUntil(() -> shops.getAdapter() != null);
		type(from, R.id.edit_search, "南门");
		// The search text filters the shops, leaving 鲜果园 first.
		assertEquals("鲜果园", text(row(shops, 0), R.id.tvData_title));
		// Choosing the row finishes the picker and fills the departure field on the form.
		shops.performItemClick(row(shops, 0), 0, 0);
		click(adding, R.id.auto_add_toPlace);
		AutoToPlaceActivity to = Robolectric.buildActivity(AutoToPlaceActivity.class, started(adding)).setup().get();
		ListView places = (ListView) to.findViewById(R.id.edittextListview);
		waitUntil(() -> places.getAdapter() != null);
		type(to, R.id.edit_search, "翠湖");
		assertEquals("翠湖小区", text(row(places, 0), R.id.tvData_title));
		places.performItemClick(row(places, 0), 0, 0);
		assertTrue(from.isFinishing() && to.isFinishing());
		assertEquals("阳光花园南门", text(adding.getWindow().getDecorView(), R.id.auto_add_fromPlace));
		// With the network down, the submit shows a failure toast and keeps the form open.
		served(null, () -> click(adding, R.id.auto_address_addbutton));
		assertEquals("添加失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(adding.isFinishing());
		// The same form submitted again online succeeds and finishes.
		click(adding, R.id.auto_address_addbutton);
		waitUntil(adding::isFinishing);
		JSONObject rule = backend().find("autoGrabs", "memberId", uid);
		// The shop and the community chosen both have id "2".
		assertEquals("2", rule.getString("did"));
		assertEquals("2", rule.getString("xqid"));

		// Pausing and resuming the host makes the fragment load its rules again.
		host.pause().resume();
		waitUntil(() -> rules.getAdapter().getCount() == 2);
		View row = row(rules, 1);
		assertEquals("鲜果园", text(row, R.id.auto_orderFromPlace));
		assertEquals("翠湖小区", text(row, R.id.auto_orderToPlace));
		// The state button on a rule's row cancels that rule on the backend.
		row.findViewById(R.id.auto_orderState).performClick();
		waitForToast("取消成功");
		waitUntil(() -> rules.getAdapter().getCount() == 1);
		assertNull(backend().find("autoGrabs", "memberId", uid));
	}

	@Test
	public void withNobodyLoggedInNoMembersAutoGrabRulesAreListedOrCancelled() throws Exception {
		AppSharePreferencesUtil.clearUserInfo(RuntimeEnvironment.getApplication());
		String autoID = String.valueOf(backend().nextId("autoGrabs", "autoID"));
		// Two rules share one autoID and belong to two other members.
		for (String memberId : new String[] {"123", "26227"}) {
			backend().table("autoGrabs").put(new JSONObject().put("autoID", autoID).put("memberId", memberId).put("did", "2").put("xqid", "2"));
		}
		FragmentActivity host = host(new AutoRobFragment()).get();
		ListView rules = (ListView) host.findViewById(R.id.auto_listview);
		waitUntil(() -> host.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		// With nobody logged in, the list shows the same single row as with no rules.
		assertEquals(1, rules.getAdapter().getCount());

		AutoEntry rule = new AutoEntry();
		rule.setAutoID(autoID);
		// An adapter built here for one rule with that autoID sends the cancel even though no
		// member is logged in.
		AuToRobAdapter adapter = new AuToRobAdapter(host, Collections.singletonList(rule), new Handler(Looper.getMainLooper()));
		adapter.getView(0, null, rules).findViewById(R.id.auto_orderState).performClick();
		waitForToast("该自动抢单不存在");
		// The server refuses the cancel, and the other member's rule stays in the backend.
		assertNotNull(backend().find("autoGrabs", "memberId", "26227"));
	}
}
