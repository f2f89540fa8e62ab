/*
 * Robolectric tests for the shop side: a service's shop list with its menus and nearby
 * communities, a shop page with cart, reviews, info and favourite, product rules, the favourites
 * list and the coupon centre. Requests go through the http.proxyPort system property, which
 * serverReachable switches between the backend's port and port 1, so a load can be made to fail
 * and then be retried. Backend tables keep their rows from one test to the next, so each test that
 * needs a member takes its own uid, and seeded shops and communities are added only when absent.
 * Paged lists are checked by count as a header row, then the records, then a footer row.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.welbera.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A service's shops, a shop's page and cart, product rules, favourites and coupons. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	@Before
	public void setUp() {
		// Called before each test so the backend is in place before any activity is built.
		backend();
	}

	@After
	public void serverBack() {
		// Runs after every test, including one that failed while the server was unreachable, so
		// later tests still get a working connection.
		serverReachable(true);
	}

	/** The server within reach, or out of it (its address leads nowhere). */
	private static void serverReachable(boolean reachable) {
		// The port is read from a system property, so the switch holds for every request made
		// later until it is switched back.
		System.setProperty("http.proxyPort", reachable ? String.valueOf(backend().port()) : "1");
	}

	/** A fresh member of its own (carts, favourites and claims are kept per member), logged in. */
	private static void member(int uid) throws Exception {
		// Adds a member row whose memberCode is built from the uid, so 301 gives 1380000301, with
		// a fixed password value and both flags false, then logs that uid in through
		// CommunityTest.logIn.
		backend().table("members").put(new JSONObject().put("uid", uid).put("memberCode", "1380000" + uid)
				.put("password", "e14fcd72fc01736928c70c08a0328de5").put("kudiyuan", false).put("userType", false));
		CommunityTest.logIn(uid);
	}

	/**
	 * Throws ClassCastException if the id belongs to a view that is not a TextView, and
	 * NullPointerException if it is not found.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * setup() takes the activity through create, start and resume; the helper then waits until the
	 * loading view is GONE, so callers always get a shop that has finished loading.
	 */
	private static ProductActivity openShop(Intent intent) {
		ProductActivity shop = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		waitUntil(() -> shop.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		return shop;
	}

	private static ProductActivity openShop1() {
		// Shop 1 with pd_flag 2 and a minimum order of 20.0, the values the cart and coupon tests
		// depend on.
		return openShop(new Intent().putExtra("pd_flag", "2").putExtra("id", "1").putExtra("startSendPrice", 20.0));
	}

	private static ShangJiaActivity openShopList(String xqid) {
		// The URL carries service 2 and the given xqid; xqname and name feed the title, which
		// later reads 小区97-生活超市 after another community is chosen.
		Intent intent = new Intent().putExtra("url", "http://www.community-shop.example/360duang/serviceServlet"
				+ "?serviceName=dlshopmag&medthodName=dlsmag&serviceID=2&xqid=" + xqid)
				.putExtra("xqname", "阳光花园").putExtra("name", "生活超市").putExtra("serviceID", "2");
		return Robolectric.buildActivity(ShangJiaActivity.class, intent).setup().get();
	}

	@Test
	public void shopListWithMenusAndNearbyCommunitiesOpensTheShop() {
		// The location's city decides which communities the nearby list shows, and it is set on
		// the application before the list opens.
		BDLocation location = new BDLocation();
		location.setCity("北京市");
		((SystemInfo) RuntimeEnvironment.getApplication()).location = location;
		ShangJiaActivity activity = openShopList("1");
		waitUntil(() -> activity.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		ListView shops = (ListView) activity.findViewById(R.id.listdata);
		// Counts include header and footer rows, so 1 + 2 + 1 means two shops.
		assertEquals(1 + 2 + 1, shops.getCount());

		// The perk menu opens as a popup window; choosing its third entry, 可开发票, narrows the list
		// to one shop, 社区便利店.
		click(activity, R.id.fuli);
		ListView perks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listdata);
		assertEquals("可开发票", text(perks.getAdapter().getView(2, null, perks), R.id.headtext));
		perks.performItemClick(null, 2, 2);
		waitUntil(() -> shops.getCount() == 1 + 1 + 1);
		assertEquals("社区便利店", text(shops.getAdapter().getView(1, null, shops), R.id.text_name));

		click(activity, R.id.fujinxq);
		ListView nearby = (ListView) activity.findViewById(R.id.xqlistdata);
		// Nearby communities load into their own list, with the same header and footer rows around
		// the two communities.
		waitUntil(() -> nearby.getAdapter() != null && nearby.getCount() == 1 + 2 + 1);
		assertEquals("阳光花园", text(nearby.getAdapter().getView(1, null, nearby), R.id.news_title));
		assertEquals("翠湖小区", text(nearby.getAdapter().getView(2, null, nearby), R.id.news_title));

		// After the category tab is clicked, position 1 starts ProductActivity with the shop's id
		// 1 and its 20.0 minimum as extras.
		click(activity, R.id.fenlei);
		shops.performItemClick(null, 1, 1);
		Intent shop = started(activity);
		assertEquals(ProductActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("id"));
		assertEquals(20.0, shop.getDoubleExtra("startSendPrice", 0), 0);
	}

	@Test
	public void cartTotalsGateTheSubmitAndClearEmptiesTheServerCart() throws Exception {
		// uid 301 is used by no other test, so its server cart starts empty.
		member(301);
		ProductActivity shop = openShop1();
		ListView products = (ListView) shop.findViewById(R.id.subListView);
		assertEquals(2 + 3, products.getCount());
		View water = products.getAdapter().getView(1, null, products);
		assertEquals("矿泉水", text(water, R.id.title));
		// One plus on the water product makes the total 2.0, below the 20.0 minimum, so submit
		// only shows the minimum toast.
		water.findViewById(R.id.plus).performClick();
		// A second of looper time lets the add reach the cart bar before the test waits for its
		// total.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> "共¥2.0".equals(text(shop.getWindow().getDecorView(), R.id.all_price)));
		// Below the minimum the submit button is gone; the minimum stays at the right of the cart bar.
		View minimum = shop.findViewById(R.id.startSendPrice);
		assertEquals(((View) minimum.getParent()).getWidth(), minimum.getRight());
		click(shop, R.id.btn_submit);
		waitForToast("下单金额不能小于20.0元");

		ListView cart = (ListView) shop.findViewById(R.id.shopcar_listView);
		// Each plus on the first cart row adds one more water, and the expected total is built as
		// 2.0 * count: count 3 gives 共¥6.0 and count 10 gives 共¥20.0, which meets the minimum.
		for (int count = 2; count <= 10; count++) {
			cart.getAdapter().getView(0, null, cart).findViewById(R.id.plus).performClick();
			String total = "共¥" + 2.0 * count;
			waitUntil(() -> total.equals(text(shop.getWindow().getDecorView(), R.id.all_price)));
		}
		assertEquals("10", text(shop.getWindow().getDecorView(), R.id.shop_count));
		// The server's cart row for member 301 also holds count 10, so every click reached the
		// backend.
		assertEquals(10, backend().find("carts", "memberId", 301).getInt("count"));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_submit).getVisibility());
		// At 20.0 submit is visible and starts Order_SubmitActivity with the shop id, the total
		// and the cart as a JSON array.
		click(shop, R.id.btn_submit);
		Intent order = started(shop);
		assertEquals(Order_SubmitActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("did"));
		assertEquals(20.0, order.getDoubleExtra("allPrice", 0), 0);
		assertEquals(10, new JSONArray(order.getStringExtra("list")).getJSONObject(0).getInt("count"));

		// Clearing deletes the member's cart row on the server, so the test waits until find
		// returns null.
		click(shop, R.id.shop_car_clear);
		waitUntil(() -> backend().find("carts", "memberId", 301) == null);
	}

	@Test
	public void shopPageShowsReviewsAndInfoCallsAndSavesTheFavourite() throws Exception {
		member(302);
		ProductActivity shop = openShop1();
		View root = shop.getWindow().getDecorView();
		click(shop, R.id.iv_top_pingjia);
		// Reviews load only when their tab is opened, so the test waits for the 4.5 score before
		// reading the single review.
		waitUntil(() -> "4.5".equals(text(root, R.id.all_score)));
		ListView reviews = (ListView) root.findViewById(R.id.pingjia_list);
		assertEquals(1, reviews.getCount());
		assertEquals("13800000001", text(reviews.getAdapter().getView(0, null, reviews), R.id.name));
		// The shop tab shows the shop's name and its delivery price of 5.0.
		click(shop, R.id.iv_top_shangjia);
		assertEquals("社区便利店", text(root, R.id.shop_name));
		assertEquals("5.0", text(root, R.id.sendPrice));

		// Favouriting shows a toast and stores a row for member 302 with did 1.
		click(shop, R.id.iv_img_shoucang);
		waitForToast("收藏成功");
		assertEquals(1, backend().find("favourites", "memberId", 302).getInt("did"));

		// Calling asks in a dialog first; OK starts an intent with a tel: URI built from the
		// shop's phone.
		root.findViewById(R.id.call_phone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertEquals("tel:01080000001", started(shop).getDataString());
	}

	@Test
	public void eachShopKeepsItsOwnFavourite() throws Exception {
		member(308);
		click(openShop1(), R.id.iv_img_shoucang);
		// The first save is waited for before the second shop opens, so the two saves do not
		// overlap.
		waitUntil(() -> backend().find("favourites", "memberId", 308) != null);
		ProductActivity fruit = openShop(new Intent().putExtra("pd_flag", "2").putExtra("id", "2").putExtra("startSendPrice", 30.0));
		click(fruit, R.id.iv_img_shoucang);
		// Backend.rows walks the favourites table; the wait ends only once member 308 also has a
		// row for shop 2, so a favourite on shop 1 does not stop shop 2 from being saved.
		waitUntil(() -> {
			for (JSONObject favourite : Backend.rows(backend().table("favourites"))) {
				if (favourite.getInt("memberId") == 308 && favourite.getInt("did") == 2) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void productRulesArePickedAndAddedToTheCart() throws Exception {
		member(303);
		ProductActivity shop = openShop1();
		ListView products = (ListView) shop.findViewById(R.id.subListView);
		// Position 2 is the juice, the product with rules, so its rule selector is visible.
		View juice = products.getAdapter().getView(2, null, products);
		assertEquals(View.VISIBLE, juice.findViewById(R.id.selGuige).getVisibility());
		// The selector starts ProductDetailActivity for a result; the test builds that activity
		// from the same intent.
		juice.findViewById(R.id.selGuige).performClick();
		Intent intent = shadowOf(shop).getNextStartedActivityForResult().intent;
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		RadioGroup rules = (RadioGroup) detail.findViewById(R.id.radio_group);
		assertEquals(2, rules.getChildCount());
		// The first rule is selected at start and shows its description, and choosing the second
		// hides the description row.
		assertEquals("描述:500毫升", text(detail.getWindow().getDecorView(), R.id.rule_desc));
		((RadioButton) rules.getChildAt(1)).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.liner_desc).getVisibility());
		// Two plus clicks give count 2; adding to the cart finishes the page and stores pid 4,
		// rlid 2 and count 2 for member 303.
		click(detail, R.id.plus);
		click(detail, R.id.plus);
		click(detail, R.id.add_car);
		waitUntil(detail::isFinishing);
		JSONObject row = backend().find("carts", "memberId", 303);
		assertEquals(4, row.getInt("pid"));
		assertEquals("2", row.getString("rlid"));
		assertEquals(2, row.getInt("count"));
	}

	@Test
	public void addingARuleToTheCartWithoutLoggingInOpensTheLogin() {
		// No member is logged in here, so with one juice in the count, adding to the cart starts
		// LoginActivity instead of saving.
		Intent intent = new Intent().putExtra("panduan", "2").putExtra("price", 12.0).putExtra("proname", "鲜榨果汁")
				.putExtra("proid", 4).putExtra("rule", "[{\"rlid\":\"1\",\"name\":\"大杯\",\"desc\":\"500毫升\"}]")
				.putExtra("shopid", "1");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		click(detail, R.id.plus);
		click(detail, R.id.add_car);
		assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
	}

	@Test
	public void favouriteShopsOpenTheShop() throws Exception {
		member(304);
		// The favourite for shop 2 is seeded straight into the table, and the list shows it
		// between its header and footer.
		backend().table("favourites").put(new JSONObject().put("memberId", 304).put("did", 2));
		ShouCangActivity activity = Robolectric.setupActivity(ShouCangActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitUntil(() -> list.getCount() == 1 + 1 + 1);
		assertEquals("鲜果园", text(list.getAdapter().getView(1, null, list), R.id.text_name));
		list.performItemClick(null, 1, 1);
		Intent shop = started(activity);
		// Opening a favourite passes pd_flag 55 rather than the 2 used from the shop list,
		// together with id 2 and the shop's 30.0 minimum.
		assertEquals("55", shop.getStringExtra("pd_flag"));
		assertEquals("2", shop.getStringExtra("id"));
		assertEquals(30.0, shop.getDoubleExtra("startSendPrice", 0), 0);
	}

	/** Seven more shops of service 2 in community 9; the odd ones have an offer. */
	private static void sevenShops() throws Exception {
		// Shop 901 being present means all seven were added by an earlier test, so running twice
		// does not double them.
		if (backend().find("shops", "did", 901) != null) {
			return;
		}
		for (int did = 901; did <= 907; did++) {
			JSONArray offers = new JSONArray();
			// Odd dids 901, 903, 905 and 907 get one offer each; the even ones keep an empty offer
			// array.
			if (did % 2 == 1) {
				offers.put(new JSONObject().put("content", "满30减5").put("yhrul", "http://www.community-shop.example/360duang/img/jian.png"));
			}
			backend().table("shops").put(new JSONObject().put("did", did).put("name", "小店" + did).put("xqid", "9")
					.put("serviceID", "2").put("startSendPrice", 10).put("sendPrice", 1).put("phone", "010800009" + did)
					.put("address", "9号院").put("category", "21").put("soldcount", 5).put("desc", "小店").put("yhdetail", offers));
		}
	}

	/**
	 * A row that showed a shop without offers, reused for a shop with offers, shows them; the
	 * load-more footer opens no shop.
	 */
	private static void offersOnAReusedRowAndNoShopAtTheFooter(Activity activity, ListView list, int plain, int offered) {
		// The plain row is built fresh and shows no offers; passed back as the convertView for the
		// offered row, it must show the offer layout again, so a reused row does not keep the
		// hidden state.
		View row = list.getAdapter().getView(plain, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.youhui_layoutTop).getVisibility());
		row = list.getAdapter().getView(offered, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.youhui_layoutTop).getVisibility());
		// The footer is the last position, and clicking it must start no activity.
		int footer = list.getCount() - 1;
		list.performItemClick(null, footer, footer);
		assertNull(started(activity));
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(ListView list) {
		// One DOWN at y 10, MOVEs every 100 pixels up to y 610, then UP there, a 600-pixel drag;
		// all events share one timestamp.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 10; y <= 610; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 610, 0));
	}

	/** A finger taps the row at this position of the list. */
	private static void tap(ListView list, int position) {
		// The child index is the position minus the first visible position, so the row has to be
		// on screen; DOWN and UP 50 ms apart at its vertical middle make a tap.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		int y = row.getTop() + row.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void shopListRetriedOnceTheServerAnswersShowsTheShops() {
		// With the server unreachable the list ends on the retry view; once it is reachable again,
		// the retry click loads the two shops.
		serverReachable(false);
		ShangJiaActivity activity = openShopList("1");
		waitUntil(() -> activity.findViewById(R.id.referdata).getVisibility() == View.VISIBLE);
		serverReachable(true);
		click(activity, R.id.referdata);
		waitUntil(() -> activity.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		assertEquals(1 + 2 + 1, ((ListView) activity.findViewById(R.id.listdata)).getCount());
	}

	@Test
	public void aLongShopListPagesReloadsAndShowsEachShopsOffers() throws Exception {
		sevenShops();
		ShangJiaActivity activity = openShopList("9");
		waitUntil(() -> activity.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		ListView shops = (ListView) activity.findViewById(R.id.listdata);
		// Community 9 holds the seven shops, and 1 + 6 + 1 means six of them are on the first
		// page.
		assertEquals(1 + 6 + 1, shops.getCount());
		assertEquals("上拉加载更多(2/2)", text(activity.getWindow().getDecorView(), R.id.btn_more));

		// Row 2 shows a shop without offers and row 1 one with an offer.
		offersOnAReusedRowAndNoShopAtTheFooter(activity, shops, 2, 1);

		// A next page that fails leaves the footer offering it again.
		serverReachable(false);
		// The failure toast shows while the server is unreachable, and the footer text stays as it
		// was before.
		stopAtTheBottom(shops, 2);
		waitForToast("数据请求失败!");
		serverReachable(true);
		assertEquals("上拉加载更多(2/2)", text(activity.getWindow().getDecorView(), R.id.btn_more));

		// A menu entry chosen reloads the list; a tap on it meanwhile finds it as it is.
		Object before = shops.getAdapter();
		click(activity, R.id.fenlei);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listdata);
		menu.performItemClick(null, 0, 0);
		// The tap lands during the reload; afterwards the list holds its first page again, 1 + 6 +
		// 1.
		tap(shops, 1);
		waitUntil(() -> shops.getAdapter() != before);
		assertEquals(1 + 6 + 1, shops.getCount());
		// The next stop loads page 2; one more while it loads fetches nothing.
		stopAtTheBottom(shops, 2);
		waitUntil(() -> shops.getCount() == 1 + 7 + 1);
		// After idling, nine rows remain: all seven shops, and no further page was added.
		idleAWhile();
		assertEquals(1 + 7 + 1, shops.getCount());
	}

	@Test
	public void nearbyCommunitiesPageAndOpenTheChosenCommunitysShops() throws Exception {
		BDLocation location = new BDLocation();
		// Only the seeded communities 91 to 97 use this city, so the nearby list holds exactly
		// those seven.
		location.setCity("测试市");
		((SystemInfo) RuntimeEnvironment.getApplication()).location = location;
		// Seeded once, checked by xqid 91, since tables keep their rows across tests.
		if (backend().find("communities", "xqid", "91") == null) {
			for (int xqid = 91; xqid <= 97; xqid++) {
				backend().table("communities").put(new JSONObject().put("xqid", String.valueOf(xqid)).put("xqname", "小区" + xqid)
						.put("pyname", "xiaoqu" + xqid).put("cityName", "测试市").put("location", "0,0"));
			}
		}
		sevenShops();
		ShangJiaActivity activity = openShopList("1");
		waitUntil(() -> activity.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		click(activity, R.id.fujinxq);
		ListView nearby = (ListView) activity.findViewById(R.id.xqlistdata);
		waitUntil(() -> nearby.getAdapter() != null && nearby.getCount() == 1 + 6 + 1);
		// The footer lives inside the nearby list, so it is found through that list rather than
		// through the activity.
		TextView more = (TextView) nearby.findViewById(R.id.btn_more);
		// A next page that fails leaves the footer offering it again; the next stop loads it.
		serverReachable(false);
		stopAtTheBottom(nearby, 2);
		waitUntil(() -> "上拉加载更多(2/2)".equals(more.getText().toString()));
		serverReachable(true);
		stopAtTheBottom(nearby, 2);
		waitUntil(() -> nearby.getCount() == 1 + 7 + 1);
		idleAWhile();
		assertEquals(1 + 7 + 1, nearby.getCount());
		// Position 7 is the last community loaded, 小区97.
		assertEquals("小区97", text(nearby.getAdapter().getView(7, null, nearby), R.id.news_title));

		// Choosing 小区97 lists its shops and title, with each menu loaded once.
		backend().find("shops", "did", 901).put("xqid", "97");
		try {
			nearby.performItemClick(null, 7, 7);
			ListView shops = (ListView) activity.findViewById(R.id.listdata);
			// The test waits until the shop list is visible again and holds one shop, 小店901.
			waitUntil(() -> shops.getVisibility() == View.VISIBLE && shops.getCount() == 1 + 1 + 1);
			assertEquals("小店901", text(shops.getAdapter().getView(1, null, shops), R.id.text_name));
			assertTrue(text(activity.getWindow().getDecorView(), R.id.top_left_text).contains("小区97-生活超市"));
		} finally {
			backend().find("shops", "did", 901).put("xqid", "9");
		}
		// A refresh that fails lets the header go back; a tap meanwhile finds the list as it is.
		click(activity, R.id.fujinxq);
		serverReachable(false);
		pullDown(nearby);
		tap(nearby, 1);
		TextView tips = (TextView) nearby.findViewById(R.id.head_tipsTextView);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
		waitUntil(() -> activity.getString(R.string.pull_to_refresh_pull_label).equals(tips.getText().toString()));
		serverReachable(true);

		click(activity, R.id.fuli);
		// The popup is opened twice, and four entries means the second opening did not add to the
		// list.
		click(activity, R.id.fuli);
		ListView perks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listdata);
		assertEquals(4, perks.getCount());
	}

	@Test
	public void nearbyWithoutALocationShowsTheFailure() {
		// SystemInfo.location is not set in this test, so the nearby tab shows the load error and
		// the retry view.
		ShangJiaActivity activity = openShopList("1");
		waitUntil(() -> activity.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		click(activity, R.id.fujinxq);
		assertEquals(activity.getString(R.string.load_data_error), text(activity.getWindow().getDecorView(), R.id.message));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.referdata).getVisibility());
	}

	@Test
	public void returningToTheShopPageShowsItsOffersOnce() throws Exception {
		member(306);
		Intent intent = new Intent().putExtra("pd_flag", "2").putExtra("id", "1").putExtra("startSendPrice", 20.0);
		ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class, intent).setup();
		ProductActivity shop = controller.get();
		waitUntil(() -> shop.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		ListView catalogs = (ListView) shop.getWindow().getDecorView().findViewById(R.id.listView);
		// Before the restart the shop shows two catalogs.
		assertEquals(2, catalogs.getCount());
		// A full cycle from pause back to resume makes the shop load again.
		controller.pause().stop().restart().start().resume();
		// While the shop reloads, the catalog list shows what its adapter holds.
		assertEquals(catalogs.getAdapter().getCount(), catalogs.getCount());
		waitUntil(() -> shop.findViewById(R.id.loaddata).getVisibility() == View.GONE);
		assertEquals(2, catalogs.getCount());
		click(shop, R.id.iv_top_shangjia);
		LinearLayout offers = (LinearLayout) shop.getWindow().getDecorView().findViewById(R.id.liner_youhui);
		// After the reload the offers layout holds one child, not one per load.
		assertEquals(1, offers.getChildCount());
	}

	@Test
	public void favouritesPageOnceShowEachShopsOffersAndSkipTheFooter() throws Exception {
		member(307);
		// Eleven favourites for member 307, alternating shops 2 and 1; ten of them fill the first
		// page.
		for (int i = 0; i < 11; i++) {
			backend().table("favourites").put(new JSONObject().put("memberId", 307).put("did", i % 2 == 0 ? 2 : 1));
		}
		ShouCangActivity activity = Robolectric.setupActivity(ShouCangActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitUntil(() -> list.getCount() == 1 + 10 + 1);

		// Row 1 shows a shop without offers and row 2 one with an offer.
		offersOnAReusedRowAndNoShopAtTheFooter(activity, list, 1, 2);

		// The second stop loads page 2; one more while it loads fetches nothing.
		stopAtTheBottom(list, 3);
		waitUntil(() -> list.getCount() == 1 + 11 + 1);
		// Every record is in: stopping at the bottom again fetches nothing more.
		stopAtTheBottom(list, 2);
		idleAWhile();
		assertEquals(1 + 11 + 1, list.getCount());
	}

	/**
	 * Clicks the coupon at the position, waits until an activity is started and returns its
	 * intent, so one call both claims the coupon and opens its page.
	 */
	private static Intent claim(CouponsCenterActivity centre, int position) {
		ListView list = (ListView) centre.findViewById(R.id.coupons_listview);
		list.getAdapter().getView(position, null, list).findViewById(R.id.coupons_item_).performClick();
		waitUntil(() -> shadowOf(centre).peekNextStartedActivity() != null);
		return started(centre);
	}

	@Test
	public void claimedCouponsLeadToTheProductOrTheShop() throws Exception {
		member(305);
		CouponsCenterActivity centre = Robolectric.setupActivity(CouponsCenterActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.coupons_listview);
		// A header and two coupons, with no footer row in this list.
		waitUntil(() -> list.getCount() == 1 + 2);

		// The coupon at position 2 is a product coupon, yhLevel 1, and its claim is stored with
		// pcid 2; clicking it again only shows the already-claimed toast.
		Intent productCoupon = claim(centre, 2);
		assertEquals(1, productCoupon.getIntExtra("yhLevel", 0));
		assertEquals("2", backend().find("claims", "memberId", 305).getString("pcid"));
		list.getAdapter().getView(2, null, list).findViewById(R.id.coupons_item_).performClick();
		waitForToast("您已领取过该优惠券");
		// The coupon page loads into its private field name, read here by reflection; once it is
		// set, the button opens the product, whose two rules show as radio buttons.
		GetCouponsActivity page = Robolectric.buildActivity(GetCouponsActivity.class, productCoupon).setup().get();
		waitUntil(() -> ReflectionHelpers.getField(page, "name") != null);
		click(page, R.id.coupons_btn);
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, started(page)).setup().get();
		assertEquals(2, ((RadioGroup) detail.findViewById(R.id.radio_group)).getChildCount());

		// The coupon at position 1 leads to shop 1, whose page shows its 20.0 minimum.
		GetCouponsActivity shopPage = Robolectric.buildActivity(GetCouponsActivity.class, claim(centre, 1)).setup().get();
		click(shopPage, R.id.coupons_btn);
		ProductActivity shop = openShop(started(shopPage));
		assertEquals("20.0元起送", text(shop.getWindow().getDecorView(), R.id.startSendPrice));
	}
}
