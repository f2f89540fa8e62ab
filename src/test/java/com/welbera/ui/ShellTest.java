/*
 * Robolectric tests that drive the app's shell screens: splash and guide, the main tab host, the
 * home page, the person centre, settings, push handling, the update offer and the WeChat payment
 * answer. Each test builds real activities, clicks views or sends key events and broadcasts, then
 * advances the main looper so that delayed and asynchronous work has run before it asserts on
 * started intents, dialogs, toasts and stored preferences. setUp calls backend() before every test
 * and keeps the application, which serves as the context throughout. logIn writes a user straight
 * into the shared preferences, so screens see a member without passing through the login page.
 * Tests that change backend data put it back in finally blocks.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.DbUtils;
import com.welbera.entry.ContentEntry;
import com.welbera.entry.UserData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.wxapi.WXPayEntryActivity;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.androidpn.client.NotificationService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * The Robolectric application, used as the context for preferences, broadcasts, intents and
	 * the database in every test.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Called before any activity is built, so whatever it prepares is in place when screens
		// start loading; its return value is not needed here.
		backend();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Saves a UserData that later screens read as the logged-in user, and courier sets the
	 * kudiyuan flag. The username is the prefix followed by uid, so uid 2 gives 13800000002, the
	 * name the person centre test expects to see.
	 */
	private void logIn(int uid, boolean courier) {
		UserData user = new UserData();
		user.setUid(uid);
		user.setUsername("1380000000" + uid);
		user.setPassword("123456");
		user.setKudiyuan(courier);
		AppSharePreferencesUtil.saveUserInfo(app, user);
	}

	/**
	 * The splash decides from the isFirstIn flag in first_pref, which the guide clears, so the
	 * same splash class leads to a different screen on the second run.
	 */
	@Test
	public void startShowsTheGuideOnTheFirstRunOnlyThenTheMainTabs() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// idleFor moves the looper clock forward two seconds, which lets the splash's delayed step
		// run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(GuideActivity.class.getName(), started(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Skipping the guide opens the main tabs and stores isFirstIn as false, and the second
		// splash below depends on that stored value.
		guide.findViewById(R.id.skip_guide).performClick();
		assertEquals(MainActivity.class.getName(), started(guide).getComponent().getClassName());
		assertFalse(app.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));

		SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
	}

	/**
	 * Covers the tab host's login gate, its two-step Back handling and key events that are passed
	 * on to the focused tab button.
	 */
	@Test
	public void mainTabsAskForLoginBackGoesHomeThenOffersExitAndOtherKeysReachTheTab() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("index", main.getTabHost().getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
		// With no user saved, checking the second tab starts the login screen and the host stays
		// on index, so the radio button alone does not switch tabs.
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertEquals("index", main.getTabHost().getCurrentTabTag());

		logIn(1, false);
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		assertEquals("THREE", main.getTabHost().getCurrentTabTag());
		// The first Back on a tab other than index returns to index instead of leaving the
		// activity; a second Back while already on index only raises the exit confirmation dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("index", main.getTabHost().getCurrentTabTag());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出系统吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// requestFocus has to succeed for Enter to reach the fourth radio button; the key-down and
		// key-up pair then selects the FOUR tab.
		assertTrue(main.findViewById(R.id.radio_button4).requestFocus());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("FOUR", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void homeShowsTheCommunityItsAdsAndServicesAndOpensThem() {
		// The mocked location is set before IndexActivity starts, so the page's location request
		// receives these city and coordinate values.
		BDLocation here = new BDLocation();
		here.setCity("北京市");
		here.setCityCode("131");
		here.setLongitude(116.404);
		here.setLatitude(39.915);
		LocationClient.setMockLocation(here);
		// The saved community supplies the page title and the xqid 1 that later appears at the end
		// of the service URL.
		XiaoQuEntry xiaoqu = new XiaoQuEntry();
		xiaoqu.xqid = "1";
		xiaoqu.xqname = "阳光花园";
		AppSharePreferencesUtil.saveXQName(app, xiaoqu);

		IndexActivity home = Robolectric.setupActivity(IndexActivity.class);
		TextView title = (TextView) home.findViewById(R.id.headtitle);
		assertTrue(title.getText().toString().contains("阳光花园"));
		// The grid is filled asynchronously, so the test waits for the view and for an adapter of
		// five entries before clicking.
		waitUntil(() -> home.findViewById(R.id.MyGridView) != null
				&& ((GridView) home.findViewById(R.id.MyGridView)).getAdapter().getCount() == 5);
		GridView grid = (GridView) home.findViewById(R.id.MyGridView);
		// performItemClick passes a null view, so the click handler must work from the position
		// alone: position 1 opens GroupBookActivity and position 4 opens the shop list for
		// serviceID 2 in community 1.
		grid.performItemClick(null, 1, 1);
		assertEquals(GroupBookActivity.class.getName(), started(home).getComponent().getClassName());
		grid.performItemClick(null, 4, 4);
		Intent shops = started(home);
		assertEquals(ShangJiaActivity.class.getName(), shops.getComponent().getClassName());
		assertTrue(shops.getStringExtra("url").endsWith("serviceID=2&xqid=1"));

		// The ad view wraps its ViewPager as first child; the pager's adapter arrives later and
		// holds two ads.
		ViewPager ads = (ViewPager) ((ViewGroup) home.findViewById(R.id.ad_view)).getChildAt(0);
		waitUntil(() -> ads.getAdapter() != null);
		assertEquals(2, ads.getAdapter().getCount());
		// Idling lets the pager lay out its pages, so child 0 exists to be clicked; the click
		// opens GuideActionActivity with the ad's page in the webview extra.
		shadowOf(Looper.getMainLooper()).idle();
		ads.getChildAt(0).performClick();
		Intent page = started(home);
		assertEquals(GuideActionActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.community-shop.example/360duang/activity.html", page.getStringExtra("webview"));
	}

	@Test
	public void homeRetriesAFailedLoadPagesThroughManyServicesAndStopsLocatingWhenClosed() throws Exception {
		// Adds 25 services to community 31, far more than the five seen on the home page of
		// community 1.
		for (int i = 0; i < 25; i++) {
			backend().table("services").put(new JSONObject().put("xqid", "31").put("id", 100 + i).put("name", "服务" + i)
					.put("indeximg", "http://www.community-shop.example/360duang/img/service1.png").put("requrl", ""));
		}
		XiaoQuEntry xiaoqu = new XiaoQuEntry();
		xiaoqu.xqid = "31";
		xiaoqu.xqname = "多服务小区";
		AppSharePreferencesUtil.saveXQName(app, xiaoqu);
		LocationClient.setMockLocation(null);
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class);
		// The first load runs inside offline and fails into the retry view; the retry click
		// happens outside it, so the second load reaches the backend and the loading view goes
		// away.
		offline(() -> {
			controller.setup();
			waitUntil(() -> controller.get().findViewById(R.id.referdata).getVisibility() == View.VISIBLE);
		});
		IndexActivity home = controller.get();
		click(home, R.id.referdata);
		waitUntil(() -> home.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		ViewPager pages = (ViewPager) home.findViewById(R.id.guidePages);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The 25 services come out as three pager pages.
		assertEquals(3, pages.getAdapter().getCount());
		// Jumps without smooth scrolling, idling after each one, must leave the pager on the last
		// page asked for, 2.
		for (int page : new int[] {1, 2, 0, 2}) {
			pages.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, pages.getCurrentItem());

		// After the activity is destroyed a Shanghai location is mocked and four seconds pass; the
		// saved city must not become 上海市, so a closed home page no longer takes location results.
		controller.pause().stop().destroy();
		BDLocation shanghai = new BDLocation();
		shanghai.setCity("上海市");
		shanghai.setCityCode("289");
		LocationClient.setMockLocation(shanghai);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNotEquals("上海市", AppSharePreferencesUtil.getCity(app).name);
	}

	@Test
	public void personCentreListsACouriersEntriesAndOpensThem() {
		PersonCenterActivity loggedOut = Robolectric.setupActivity(PersonCenterActivity.class);
		GridView outGrid = (GridView) loggedOut.findViewById(R.id.person_center_gv);
		// Logged out, the grid shows six entries and the first one starts the login screen.
		assertEquals(6, outGrid.getAdapter().getCount());
		outGrid.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), started(loggedOut).getComponent().getClassName());

		// A courier login with uid 2 shows ten entries and the username as the name; entry 5 opens
		// GrabSingleActivity and entry 2 only shows the in-development toast.
		logIn(2, true);
		PersonCenterActivity centre = Robolectric.setupActivity(PersonCenterActivity.class);
		GridView grid = (GridView) centre.findViewById(R.id.person_center_gv);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("13800000002", ((TextView) centre.findViewById(R.id.person_center_name)).getText().toString());
		grid.performItemClick(null, 5, 5);
		assertEquals(GrabSingleActivity.class.getName(), started(centre).getComponent().getClassName());
		grid.performItemClick(null, 2, 2);
		assertEquals("正在开发中,敬请期待!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsSwitchPushOffAndLogOut() {
		logIn(1, false);
		SystemSettingActivity settings = Robolectric.setupActivity(SystemSettingActivity.class);
		// A single click on the accept switch turns pushes off, which readMessage then reports as
		// false.
		settings.findViewById(R.id.acceptSwitch).performClick();
		assertFalse(SystemSettingActivity.readMessage(app));
		// Logging out asks in a dialog first; OK shows the success toast, removes the stored user
		// and starts MainActivity.
		settings.findViewById(R.id.loginOut).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.okBtn).performClick();
		assertEquals("退出成功!", ShadowToast.getTextOfLatestToast());
		assertNull(AppSharePreferencesUtil.getUserInfo(app, false));
		assertEquals(MainActivity.class.getName(), started(settings).getComponent().getClassName());
	}

	@Test
	public void pushesAreStoredAsMessagesAndAsTheCouriersTimedJob() throws Exception {
		// The service is created before the broadcasts are sent, and the assertions below rely on
		// it handling both of them.
		Robolectric.buildService(NotificationService.class).create();
		// The push with lable 1003 ends up in the message list, while the one with lable 1002 ends
		// up only as a ContentEntry row in the database.
		app.sendBroadcast(push("{\"lable\":\"1003\",\"content\":{\"title\":\"停水通知\",\"msg\":\"明天上午停水\",\"addtime\":\"2026-12-14\"}}"));
		app.sendBroadcast(push("{\"lable\":\"1002\",\"content\":{\"businessAddress\":\"社区便利店\",\"consignee\":\"张三\",\"count\":2,"
				+ "\"expressId\":\"E9\",\"goalAddress\":\"5号楼\",\"isSendedName\":\"未送\",\"msg\":\"新快递单\",\"orderId\":\"9\","
				+ "\"phone\":\"13900000000\",\"title\":\"抢单\",\"totalPrice\":\"8\"}}"));
		// Idling delivers both broadcasts and lets them be handled before the message screen and
		// the database are read.
		shadowOf(Looper.getMainLooper()).idle();

		MyMessageActivity messages = Robolectric.setupActivity(MyMessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("停水通知", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_title)).getText().toString());
		// The database is opened with the same directory and file name the app uses, and its first
		// ContentEntry carries the expressId E9 from the second push.
		assertEquals("E9", DbUtils.create(app, Tmessage.DBDirectory, "welbera_kkcat.db").findAll(ContentEntry.class).get(0).expressId);
	}

	/**
	 * Builds the notification broadcast with every extra the receiver takes; only the message
	 * differs from one push to the next.
	 */
	private static Intent push(String message) {
		return new Intent("org.androidpn.client.SHOW_NOTIFICATION").putExtra("NOTIFICATION_ID", "n")
				.putExtra("NOTIFICATION_API_KEY", "key").putExtra("NOTIFICATION_TITLE", "推送")
				.putExtra("NOTIFICATION_MESSAGE", message).putExtra("NOTIFICATION_URI", "");
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Raising versionCode to 2 in the backend's update record makes the app see a newer
		// version, and finally sets it back to 1 so other tests get no offer.
		backend().data.getJSONObject("update").put("versionCode", "2").put("content", "新增停车缴费");
		try {
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			// The offer dialog appears asynchronously after MainActivity starts, so the test waits
			// until it is showing.
			waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("新增停车缴费", ((TextView) offer.findViewById(R.id.mUpdateInfo)).getText().toString());
			// OK starts the download; the test waits until an ACTION_VIEW intent is started, then
			// checks that it has the APK type and points at a non-empty file.
			offer.findViewById(R.id.okBtn).performClick();
			waitUntil(() -> {
				Intent install = shadowOf(main).peekNextStartedActivity();
				return install != null && Intent.ACTION_VIEW.equals(install.getAction());
			});
			Intent install = started(main);
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			backend().data.getJSONObject("update").put("versionCode", "1");
		}
	}

	@Test
	public void aWeChatPaymentAnswerIsShownAndReturnsToTheMainTabs() {
		// Builds the answer the payment activity receives, with command type 5 and error code 0 as
		// extras.
		Intent answer = new Intent(app, WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5)
				.putExtra("_wxapi_baseresp_errcode", 0);
		// Error code 0 gives the success toast and is copied into SystemInfo.wxPayResp; the
		// activity then starts MainActivity and finishes.
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SystemInfo.getInstance().wxPayResp);
		assertEquals(MainActivity.class.getName(), started(result).getComponent().getClassName());
		assertTrue(result.isFinishing());
	}
}
