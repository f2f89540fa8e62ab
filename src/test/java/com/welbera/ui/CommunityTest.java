package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.welbera.entry.UserData;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing the community, and the member's coupons. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Before
	public void setUp() {
		backend();
	}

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
		View nearby = pager.getChildAt(0) == city ? pager.getChildAt(1) : pager.getChildAt(0);
		// Each list has the pull-to-refresh header; the city list also has its load-more footer.
		assertEquals(1 + 2 + 1, ((ListView) city.findViewById(R.id.country_lvcountry)).getCount());
		ListView nearbyList = (ListView) nearby.findViewById(R.id.country_lvcountry);
		waitUntil(() -> nearbyList.getCount() == 1 + 2);
		assertEquals("翠湖小区", ((TextView) nearbyList.getAdapter().getView(1, null, nearbyList).findViewById(R.id.news_title)).getText().toString());

		((TextView) city.findViewById(R.id.filter_edit)).setText("Y");
		ListView sortList = (ListView) city.findViewById(R.id.sort_list);
		assertEquals(View.VISIBLE, sortList.getVisibility());
		assertEquals(1, sortList.getCount());
		View row = sortList.getAdapter().getView(0, null, sortList);
		assertEquals("阳光花园", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
		assertEquals("yangguanghuayuan", ((TextView) row.findViewById(R.id.news_from)).getText().toString());
		sortList.performItemClick(row, 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals("1", AppSharePreferencesUtil.getXQCity(activity).xqid);

		XiaoQuActivity again = Robolectric.setupActivity(XiaoQuActivity.class);
		click(again, R.id.btn_text_right);
		assertEquals(CityActivity.class.getName(), started(again).getComponent().getClassName());
		CityActivity cities = Robolectric.setupActivity(CityActivity.class);
		ListView cityList = (ListView) cities.findViewById(R.id.country_lvcountry);
		waitUntil(() -> cityList.getCount() == 2);
		cityList.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		assertEquals("上海市", AppSharePreferencesUtil.getCity(cities).name);
		assertTrue(AppSharePreferencesUtil.getCity(cities).requrl.endsWith("&BranchCode=8621001"));
	}

	@Test
	public void myCouponsListsTheUnusedClaims() throws Exception {
		logIn(2);
		backend().table("claims").put(new JSONObject().put("id", 901).put("yhCode", "YH901").put("memberId", 2)
				.put("pcid", "1").put("useStatus", "0"));
		backend().table("claims").put(new JSONObject().put("id", 902).put("yhCode", "YH902").put("memberId", 2)
				.put("pcid", "2").put("useStatus", "1"));
		MyCouponsActivity activity = Robolectric.setupActivity(MyCouponsActivity.class);
		waitUntil(() -> activity.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("便利店满20减5", ((TextView) row.findViewById(R.id.coupons_info_)).getText().toString());
		assertEquals("社区便利店", ((TextView) row.findViewById(R.id.coupons_info_shopname)).getText().toString());
		assertEquals("满20可用", ((TextView) row.findViewById(R.id.coupons_info_tiaojian)).getText().toString());
		assertEquals("店铺券", ((TextView) row.findViewById(R.id.coupons_info_type)).getText().toString());
	}
}
