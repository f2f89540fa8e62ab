/*
 * Covers the merchant side against the test backend. A wrong password shows the server's message
 * and saves nothing; the right one with remember set opens the tabbed console, whose back and
 * Enter keys and network broadcasts are then checked. The settings test seeds a manager straight
 * into preferences and walks push, about, feedback and logout. The last test starts the keep-alive
 * service, which starts the push service, then broadcasts a new-order push and expects a system
 * notification.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.welbera.entry.UserManagerData;
import com.welbera.service.Service1;
import com.welbera.ui.shangjia.ManagerLoginActivity;
import com.welbera.ui.shangjia.ManagerMainActivity;
import com.welbera.ui.shangjia.ManagerOrederActivity;
import com.welbera.ui.shangjia.ManagerSettingActivity;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.androidpn.client.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Needs MainActivity, SystemSettingActivity, UpdateAppManager and NotificationReceiver (Shell). */
@RunWith(RobolectricTestRunner.class)
public class MerchantConsoleTest {

	/**
	 * The application that owns the preferences, the started services and the system managers
	 * checked below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		backend();
	}

	@Test
	public void merchantLogsInToTheConsoleAndAWrongPasswordShowsTheServersMessageAndTheConsolePassesKeysOn() {
		ManagerLoginActivity login = Robolectric.setupActivity(ManagerLoginActivity.class);
		type(login, R.id.edit_name, "shop2");
		type(login, R.id.edit_pwd, "wrong");
		click(login, R.id.btn_submit);
		waitForToast("用户名或密码错误");
		// A failed login must leave no manager saved.
		assertNull(AppSharePreferencesUtil.getManagerInfo(app, false));

		type(login, R.id.edit_pwd, "123456");
		// Sets remember, which the saved manager reports below.
		click(login, R.id.save_password);
		click(login, R.id.btn_submit);
		waitUntil(login::isFinishing);
		assertEquals(ManagerMainActivity.class.getName(), started(login).getComponent().getClassName());
		UserManagerData manager = AppSharePreferencesUtil.getManagerInfo(app, false);
		// 2 is the uid the backend returns for this merchant.
		assertEquals(2, manager.getUid());
		assertTrue(manager.isRemember());

		ManagerMainActivity console = Robolectric.setupActivity(ManagerMainActivity.class);
		assertEquals(ManagerOrederActivity.class.getName(), currentTab(console));
		click(console, R.id.radio_button4);
		assertEquals(ManagerSettingActivity.class.getName(), currentTab(console));
		// The console started Service1; it is the next service recorded on the application.
		assertEquals(Service1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Back from the settings tab returns to the orders tab instead of leaving the console.
		console.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ManagerOrederActivity.class.getName(), currentTab(console));

		// The radio button must take focus for the Enter key to reach it; the orders tab must stay
		// current.
		assertTrue(console.findViewById(R.id.radio_button2).requestFocus());
		console.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		console.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(ManagerOrederActivity.class.getName(), currentTab(console));

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network before the broadcast leaves wifi as the only source of the
		// connection flag.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the broadcast receivers before the flag is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected(), SystemInfo.getInstance().netWorkConn);
	}

	/** The activity of the console's current tab. */
	private static String currentTab(ManagerMainActivity console) {
		TabHost.TabSpec tab = shadowOf(console.getTabHost()).getCurrentTabSpec();
		// The tab spec's shadow holds the intent its content was given, which names the activity.
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void settingsSwitchPushOpenAboutAndFeedbackAndLogOut() throws Exception {
		UserManagerData manager = new UserManagerData();
		manager.setUid(1);
		manager.setUsername("shop1");
		manager.setPassword("123456");
		// Saved directly, so the screen opens as this manager without logging in.
		AppSharePreferencesUtil.saveUserManager(app, manager);
		ManagerSettingActivity settings = Robolectric.setupActivity(ManagerSettingActivity.class);
		// Push starts on; one click turns it off, and readMessage then reports false.
		assertTrue(settings.findViewById(R.id.acceptSwitch).isSelected());
		click(settings, R.id.acceptSwitch);
		assertFalse(settings.findViewById(R.id.acceptSwitch).isSelected());
		assertFalse(ManagerSettingActivity.readMessage(app));
		click(settings, R.id.about_us);
		assertEquals(AboutUsActivity.class.getName(), started(settings).getComponent().getClassName());
		click(settings, R.id.feedback);
		assertEquals(MyFeedBackActivity.class.getName(), started(settings).getComponent().getClassName());

		click(settings, R.id.loginOut);
		// Confirms in the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("退出成功!", ShadowToast.getTextOfLatestToast());
		assertNull(AppSharePreferencesUtil.getManagerInfo(app, false));
		assertEquals(MainActivity.class.getName(), started(settings).getComponent().getClassName());
	}

	@Test
	public void aPushedNewOrderIsStoredAndNotified() throws Exception {
		// Flags 0 and start id 1; starting Service1 starts the push service in turn.
		Service1 keeper = Robolectric.buildService(Service1.class).create().startCommand(0, 1).get();
		Intent push = shadowOf(keeper).getNextStartedService();
		assertEquals(NotificationService.class.getName(), push.getComponent().getClassName());
		// Started with the very intent Service1 sent.
		Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1);
		// Starting the push service must store a device id.
		assertFalse(AppSharePreferencesUtil.getDeviceID(app).isEmpty());

		// A new-order push with label 1004; its title becomes the notification's title.
		String content = "{\"lable\":\"1004\",\"content\":{\"businessAddress\":\"阳光花园3号楼底商\",\"consignee\":\"王五\",\"count\":1,"
				+ "\"runwaterId\":\"R1\",\"goalAddress\":\"3号楼2单元101\",\"isSendedName\":\"商家自送\",\"msg\":\"您有新的订单\","
				+ "\"orderId\":\"1\",\"phone\":\"13912345678\",\"title\":\"新订单\",\"totalPrice\":\"13.5\"}}";
		// Sent with the extras the notification receiver reads; the URI is empty.
		app.sendBroadcast(new Intent("org.androidpn.client.SHOW_NOTIFICATION").putExtra("NOTIFICATION_ID", "n1")
				.putExtra("NOTIFICATION_API_KEY", "key").putExtra("NOTIFICATION_TITLE", "推送").putExtra("NOTIFICATION_MESSAGE", content)
				.putExtra("NOTIFICATION_URI", ""));
		// Runs the receiver before the notification manager is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).size() > 0);
		assertEquals("新订单", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
	}
}
