/*
 * Covers the community picker (XiaoQuActivity) with its nearby and city pages, the city list
 * screen, and the member's coupon list. The picker's pager holds one nearby page and one city
 * page; page() tells them apart by which one shows its search box, and the tests accept either
 * child order. The location the pages use is set on the application object before the screen
 * starts. The Guangzhou test adds its own communities to the backend and removes them in a finally
 * block, so other tests see the usual data.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.welbera.entry.CityEntry;
import com.welbera.entry.UserData;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.view.sortlistview.SideBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Choosing the community, and the member's coupons. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Before
	public void setUp() {
		backend();
	}

	/**
	 * Writes a user straight into shared preferences, so screens see a logged-in member without
	 * the login screen; uid 2 gives username "13800002".
	 */
	static void logIn(int uid) {
		UserData user = new UserData();
		user.setUid(uid);
		user.setUsername("1380000" + uid);
		user.setPassword("123456");
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	/** The page of the pager whose view with this id is visible (the city page shows its search box). */
	private static View page(XiaoQuActivity activity, int visibleId) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Returns the first child whose view with that id is visible; the result is null until
			// such a child exists, and waitUntil relies on that.
			if (pager.getChildAt(i).findViewById(visibleId).getVisibility() == View.VISIBLE) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void nearbyAndCityCommunitiesSearchAndChoose() {
		BDLocation location = new BDLocation();
		location.setLongitude(116.41);
		location.setLatitude(39.92);
		location.setCity("北京市");
		((SystemInfo) RuntimeEnvironment.getApplication()).location = location;
		XiaoQuActivity activity = Robolectric.setupActivity(XiaoQuActivity.class);
		assertEquals("北京市", ((TextView) activity.findViewById(R.id.toptitle)).getText().toString());
		waitUntil(() -> page(activity, R.id.search_view) != null);
		View city = page(activity, R.id.search_view);
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vPager);
		// Whichever child is not the city page is the nearby page.
		View nearby = pager.getChildAt(0) == city ? pager.getChildAt(1) : pager.getChildAt(0);
		// Each list has the pull-to-refresh header; the city list also has its load-more footer.
		assertEquals(1 + 2 + 1, ((ListView) city.findViewById(R.id.country_lvcountry)).getCount());
		ListView nearbyList = (ListView) nearby.findViewById(R.id.country_lvcountry);
		// The nearby list fills asynchronously: its header plus the two communities near the
		// location.
		waitUntil(() -> nearbyList.getCount() == 1 + 2);
		assertEquals("翠湖小区", ((TextView) nearbyList.getAdapter().getView(1, null, nearbyList).findViewById(R.id.news_title)).getText().toString());

		((TextView) city.findViewById(R.id.filter_edit)).setText("Y");
		ListView sortList = (ListView) city.findViewById(R.id.sort_list);
		assertEquals(View.VISIBLE, sortList.getVisibility());
		assertEquals(1, sortList.getCount());
		View row = sortList.getAdapter().getView(0, null, sortList);
		assertEquals("阳光花园", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
		assertEquals("yangguanghuayuan", ((TextView) row.findViewById(R.id.news_from)).getText().toString());
		// Choosing a row saves that community and finishes the picker.
		sortList.performItemClick(row, 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals("1", AppSharePreferencesUtil.getXQCity(activity).xqid);

		XiaoQuActivity again = Robolectric.setupActivity(XiaoQuActivity.class);
		click(again, R.id.btn_text_right);
		// The right-hand button opens the city list screen.
		assertEquals(CityActivity.class.getName(), started(again).getComponent().getClassName());
		CityActivity cities = Robolectric.setupActivity(CityActivity.class);
		ListView cityList = (ListView) cities.findViewById(R.id.country_lvcountry);
		// Two cities are listed; the click on position 1 picks 上海市.
		waitUntil(() -> cityList.getCount() == 2);
		cityList.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		assertEquals("上海市", AppSharePreferencesUtil.getCity(cities).name);
		// The saved city's request URL ends with its BranchCode.
		assertTrue(AppSharePreferencesUtil.getCity(cities).requrl.endsWith("&BranchCode=8621001"));
	}

	/** Twelve communities of Guangzhou, a little apart, in the server's order; the city and the phone there. */
	private static List<JSONObject> guangzhou() throws Exception {
		// Two names begin with a digit and fall under no letter; they matter for the "#" jump
		// later.
		String[] names = {"明珠苑", "1号院", "绿洲花园", "康乐园", "2号院", "金色家园", "和平里", "观澜居", "芳草地", "东方花园",
				"翠竹苑", "北辰小区"};
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < names.length; i++) {
			// Longitude grows by 0.001 per row, from 113.26 for row 0 to 113.271 for row 11, so
			// every row lies close to the location set below.
			JSONObject row = new JSONObject().put("xqid", "gz" + i).put("xqname", names[i]).put("pyname", "")
					.put("cityName", "广州市").put("location", (113.26 + i * 0.001) + ",23.13")
					.put("xqAddress", "广州市天河区" + (i + 1) + "号").put("BranchCode", "8620001");
			backend().table("communities").put(row);
			rows.add(row);
		}
		CityEntry city = new CityEntry();
		city.id = "8620001";
		city.name = "广州市";
		city.requrl = "";
		// The saved city and the location decide what both pages request.
		AppSharePreferencesUtil.saveCity(RuntimeEnvironment.getApplication(), city);
		BDLocation location = new BDLocation();
		location.setLongitude(113.26);
		location.setLatitude(23.13);
		((SystemInfo) RuntimeEnvironment.getApplication()).location = location;
		return rows;
	}

	private static void remove(List<JSONObject> rows) {
		JSONArray table = backend().table("communities");
		// Walks backwards so that removing index i does not shift the indexes still to be visited;
		// only rows from the given list are removed.
		for (int i = table.length() - 1; i >= 0; i--) {
			if (rows.contains(table.opt(i))) {
				table.remove(i);
			}
		}
	}

	private static String shown(ListView list, int position) {
		// getView builds a fresh row from the adapter's current data, not the row that is on
		// screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.news_title)).getText().toString();
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list) {
		// Down at y 5, then a move and an up at y 600, all with one timestamp: a 595-pixel drag
		// that ends past the header.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void aCitysListsRefreshJumpByLetterAndChooseOnlyTheRowsShown() throws Exception {
		List<JSONObject> rows = guangzhou();
		try {
			XiaoQuActivity activity = Robolectric.setupActivity(XiaoQuActivity.class);
			waitUntil(() -> page(activity, R.id.search_view) != null);
			View city = page(activity, R.id.search_view);
			ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vPager);
			View nearby = pager.getChildAt(0) == city ? pager.getChildAt(1) : pager.getChildAt(0);
			ListView cityList = (ListView) city.findViewById(R.id.country_lvcountry);
			ListView nearbyList = (ListView) nearby.findViewById(R.id.country_lvcountry);
			// Ten rows of twelve: the header, the rows and the footer that loads more.
			assertEquals(1 + 10 + 1, cityList.getCount());
			assertEquals("明珠苑", shown(cityList, 1));
			// Position 11 is the load-more footer; clicking it chooses nothing, so the picker
			// stays open.
			cityList.performItemClick(null, 11, 11);
			assertFalse(activity.isFinishing());
			// The nearby list is not paged: the header plus all twelve communities.
			waitUntil(() -> nearbyList.getCount() == 1 + 12);

			// 明珠苑 is gone from the server; a pull on each list shows the rows as they are now.
			remove(rows.subList(0, 1));
			pull(nearbyList);
			// After the pull, eleven communities remain below the header.
			waitUntil(() -> nearbyList.getCount() == 1 + 11);
			assertEquals("1号院", shown(nearbyList, 1));
			pull(cityList);
			waitUntil(() -> "1号院".equals(shown(cityList, 1)));
			// The second stop at the bottom loads the eleventh; stops while it loads, or once all are in, fetch nothing.
			stopAtTheBottom(cityList, 3);
			waitUntil(() -> cityList.getCount() == 1 + 11 + 1);
			// One more stop once all eleven are in fetches nothing, and idleAWhile gives any stray
			// reply time to show up before the count is checked.
			stopAtTheBottom(cityList, 1);
			idleAWhile();
			assertEquals(1 + 11 + 1, cityList.getCount());

			// The side bar's "#" brings the first community under no letter, 1号院, to the top of the list.
			SideBar sideBar = (SideBar) city.findViewById(R.id.sidrbar);
			long now = SystemClock.uptimeMillis();
			// 26.5/27 is the middle of the last of 27 equal slots; for a height of 540 that gives
			// y 530, inside the slot from 520 to 540.
			float y = sideBar.getHeight() * 26.5f / 27;
			sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
			sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
			// Moves the main looper's clock on by 100 ms, running what was posted with a delay in
			// that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Position 1 is the first row after the header, so 1号院 is now at the top.
			assertEquals(1, cityList.getFirstVisiblePosition());
			cityList.performItemClick(null, 1, 1);
			assertTrue(activity.isFinishing());
			assertEquals("gz1", AppSharePreferencesUtil.getXQCity(activity).xqid);
		} finally {
			// Runs even when an assertion fails, so the Guangzhou rows never stay in the backend.
			remove(rows);
		}
	}

	@Test
	public void anotherCityThatCannotBeLoadedShowsTheFailureOverTheOldRows() throws Exception {
		BDLocation location = new BDLocation();
		location.setLongitude(116.41);
		location.setLatitude(39.92);
		((SystemInfo) RuntimeEnvironment.getApplication()).location = location;
		// buildActivity keeps the controller, which lets the test pause and resume the picker
		// later.
		ActivityController<XiaoQuActivity> picker = Robolectric.buildActivity(XiaoQuActivity.class).setup();
		waitUntil(() -> page(picker.get(), R.id.search_view) != null);
		View city = page(picker.get(), R.id.search_view);
		ViewGroup pager = (ViewGroup) picker.get().findViewById(R.id.vPager);
		View nearby = pager.getChildAt(0) == city ? pager.getChildAt(1) : pager.getChildAt(0);
		// Waits for the nearby page's first load to finish, which hides its loading view.
		waitUntil(() -> nearby.findViewById(R.id.loading_msg).getVisibility() == View.GONE);

		// Shanghai is chosen while the network is down.
		CityEntry shanghai = new CityEntry();
		shanghai.id = "8621001";
		shanghai.name = "上海市";
		shanghai.requrl = "";
		// The saved city changes while the picker is open; the pause and resume inside offline()
		// make it load again, with every request failing.
		AppSharePreferencesUtil.saveCity(picker.get(), shanghai);
		offline(() -> {
			picker.pause().resume();
			waitUntil(() -> ((TextView) city.findViewById(R.id.loadmessage)).getText().toString().startsWith("获取本市小区数据失败")
					&& ((TextView) nearby.findViewById(R.id.loadmessage)).getText().toString().startsWith("获取附近小区数据失败"));
		});
		// The failure is shown in the loading view, made visible again over the rows loaded
		// earlier.
		assertEquals(View.VISIBLE, city.findViewById(R.id.loading_msg).getVisibility());
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.loading_msg).getVisibility());
	}

	@Test
	public void myCouponsListsTheUnusedClaims() throws Exception {
		// Coupons are listed per member, so member 2 is logged in first.
		logIn(2);
		backend().table("claims").put(new JSONObject().put("id", 901).put("yhCode", "YH901").put("memberId", 2)
				.put("pcid", "1").put("useStatus", "0"));
		// The second claim has useStatus "1" and the first "0"; only the first is expected in the
		// list.
		backend().table("claims").put(new JSONObject().put("id", 902).put("yhCode", "YH902").put("memberId", 2)
				.put("pcid", "2").put("useStatus", "1"));
		MyCouponsActivity activity = Robolectric.setupActivity(MyCouponsActivity.class);
		// The loaddata view is hidden once the reply has been handled.
		waitUntil(() -> activity.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Title, shop, condition and type come from the backend's coupon data for pcid "1".
		assertEquals("便利店满20减5", ((TextView) row.findViewById(R.id.coupons_info_)).getText().toString());
		assertEquals("社区便利店", ((TextView) row.findViewById(R.id.coupons_info_shopname)).getText().toString());
		assertEquals("满20可用", ((TextView) row.findViewById(R.id.coupons_info_tiaojian)).getText().toString());
		assertEquals("店铺券", ((TextView) row.findViewById(R.id.coupons_info_type)).getText().toString());
	}
}
