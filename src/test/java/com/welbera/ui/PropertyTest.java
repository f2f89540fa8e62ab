/*
 * Robolectric tests drive the property-service screens against the fake backend from TestSupport:
 * the delivery address book, repair categories with their request lists and status timelines,
 * publishing a repair request, help categories, announcements and community phone numbers. Before
 * each test, setUp stores a fresh member in the backend, logs that member in through shared
 * preferences, and sets a location and a community. The publish screen's editor page is simulated
 * rather than rendered. editor records every URL the activity loads into the XWalkView, page
 * replays those loads into the HTML the page would hold, and the tests hand that HTML back through
 * JsInterface.getHTML, as the page's own callback would.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.welbera.entry.RepairDatasEntry;
import com.welbera.entry.UserData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.repair.activity.PublishProcessActivity;
import com.welbera.repair.activity.RepairListActivity;
import com.welbera.repair.activity.RepairServerActivity;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {

	/**
	 * Kept as a string because the backend rows are matched on memberID and memberId with
	 * String.equals.
	 */
	private String uid;

	/** A fresh member, logged in. */
	@Before
	public void setUp() throws Exception {
		// nextId gives each test an unused uid, so rows from one test never match another test's
		// member.
		uid = String.valueOf(backend().nextId("members", "uid"));
		backend().table("members").put(new JSONObject().put("uid", Integer.parseInt(uid))
				.put("memberCode", "1370000" + uid).put("password", "x"));
		UserData user = new UserData();
		user.setUid(Integer.parseInt(uid));
		user.setUsername("1370000" + uid);
		user.setPassword("123456");
		// This saved user info is what the screens read as "logged in". The help and visitor tests
		// clear it to reach the logged-out paths.
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		// The location's address string becomes the prefilled address_detail of a new address form
		// and the stored address of saved rows.
		BDLocation here = new BDLocation();
		here.setAddrStr("北京市东城区阳光路1号");
		((SystemInfo) RuntimeEnvironment.getApplication()).location = here;
		// The community id "1" is asserted later as the xqid that a published request carries.
		XiaoQuEntry community = new XiaoQuEntry();
		community.xqid = "1";
		community.xqname = "阳光花园";
		AppSharePreferencesUtil.saveXQName(RuntimeEnvironment.getApplication(), community);
	}

	/**
	 * Casts to TextView, so the id must name a TextView inside root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the decor view, so ids anywhere in the activity's window are found.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The list's adapter once it has count rows. */
	private static ListAdapter rows(Activity activity, int id, int count) {
		// Adapters are filled after an asynchronous backend load, so this polls. The count must
		// match exactly: a list with more or fewer rows never satisfies the condition.
		ListView list = (ListView) activity.findViewById(id);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list.getAdapter();
	}

	private static View row(Activity activity, int id, int count, int position) {
		ListView list = (ListView) activity.findViewById(id);
		// Passing a null convertView makes the adapter inflate a fresh row bound to the data at
		// position, so child views can be read or clicked.
		return rows(activity, id, count).getView(position, null, list);
	}

	/**
	 * The listener receives a null view, with both position and id set to position.
	 */
	private static void tap(Activity activity, int id, int position) {
		((ListView) activity.findViewById(id)).performItemClick(null, position, position);
	}

	/** What the editor page holds after the loads: typed text, inserted files, uploaded sources. */
	private static String page(List<String> loads, String typed) throws Exception {
		String html = typed;
		for (String url : loads) {
			if (url.startsWith("javascript:setValue('")) {
				// Strips the leading javascript:setValue(' and the trailing ') and appends the
				// rest to the page.
				html += url.substring("javascript:setValue('".length(), url.length() - "')".length());
			} else if (url.startsWith("javascript:fun(")) {
				// Wrapping the argument list in brackets parses it as a JSON array, so the
				// arguments must be JSON literals. Argument 1 is the uploaded URL prefix and
				// argument 2 is the file name.
				JSONArray args = new JSONArray("[" + url.substring("javascript:fun(".length(), url.length() - 1) + "]");
				// Pattern.quote makes the dots in the file name literal, and only a src ending in
				// /name is rewritten.
				html = html.replaceAll("src=\"[^\"]*/" + Pattern.quote(args.getString(2)) + "\"",
						"src=\"" + args.getString(1) + args.getString(2) + "\"");
			}
		}
		return html;
	}

	private static XWalkView editor(PublishProcessActivity publish, List<String> loads) {
		// Replaces the view's resource client, so it only records loads issued after this call, in
		// order, including the javascript: calls.
		XWalkView page = (XWalkView) publish.findViewById(R.id.xwv_write_note);
		page.setResourceClient(new XWalkResourceClient(page) {
			@Override
			public void onLoadStarted(XWalkView view, String url) {
				loads.add(url);
			}
		});
		return page;
	}

	/**
	 * Opens the date-and-time dialog, sets the pickers and confirms. DatePicker months count from
	 * zero, so 11 shows as 12月.
	 */
	private static void pickTime(PublishProcessActivity publish) {
		click(publish, R.id.inputDate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2026, 11, 20);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
		time.setCurrentHour(9);
		time.setCurrentMinute(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted main-looper work so the confirmed time reaches inputDate before the
		// caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a photo from the gallery into the note. */
	private void attachPhoto(PublishProcessActivity publish) throws Exception {
		// The photo icon must start an ACTION_GET_CONTENT activity for result. Its recorded intent
		// is then answered below as if a gallery had picked a file.
		click(publish, R.id.iv_notes_photo);
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The bundled placeholder image is copied to a real temp file so the activity can read it
		// through a file Uri.
		File photo = File.createTempFile("photo", ".png");
		Files.copy(getClass().getResourceAsStream("/placeholder.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	private OrderAddAddress addressForm(Intent intent) {
		// setup runs create, start, post-create, resume and the first layout, so the form is fully
		// shown.
		return Robolectric.buildActivity(OrderAddAddress.class, intent).setup().get();
	}

	/**
	 * The woman radio button saves sex as 女士. The right title-bar button saves, and the form
	 * finishes itself after the backend call, which is why this waits on isFinishing.
	 */
	private void fillAndSave(OrderAddAddress form, String name, String phone) {
		type(form, R.id.name, name);
		type(form, R.id.phone_num, phone);
		type(form, R.id.address, "阳光花园");
		click(form, R.id.woman);
		click(form, R.id.btn_text_right_border);
		waitUntil(form::isFinishing);
	}

	/**
	 * Linear scan of the address table that returns the first row matching this member and name,
	 * or null when none does. Callers rely on the null to check deletions.
	 */
	private JSONObject address(String name) throws Exception {
		for (int i = 0; i < backend().table("addresses").length(); i++) {
			JSONObject row = backend().table("addresses").getJSONObject(i);
			if (uid.equals(row.getString("memberID")) && name.equals(row.getString("name"))) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void deliveryAddressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
		MyAddressActivity list = Robolectric.setupActivity(MyAddressActivity.class);
		// A fresh member starts with an empty address list.
		rows(list, R.id.listView, 0);
		// The title bar's text button stands at its right end, not over the back arrow.
		View addButton = list.findViewById(R.id.btn_text_right_border);
		// A right edge equal to the parent's width means the button ends flush with the bar's
		// right side.
		assertEquals(((View) addButton.getParent()).getWidth(), addButton.getRight());

		click(list, R.id.btn_text_right_border);
		Intent add = started(list);
		// The same add intent opens both forms, so each one saves a new row.
		OrderAddAddress form = addressForm(add);
		assertEquals("北京市东城区阳光路1号", text(form, R.id.address_detail));
		fillAndSave(form, "张 三", "13911112222");
		fillAndSave(addressForm(add), "李四", "13933334444");
		JSONObject first = address("张 三");
		assertEquals("女士", first.getString("sex"));
		assertEquals("阳光花园", first.getString("xqName"));
		assertEquals("北京市东城区阳光路1号", first.getString("address"));
		// Each newly added address becomes the default and the earlier one is set to N.
		assertEquals("N", first.getString("isDefault"));
		assertEquals("Y", address("李四").getString("isDefault"));

		// Back on the list: both rows; the edit icon opens the form filled in.
		list = Robolectric.setupActivity(MyAddressActivity.class);
		// Position 0 holds the first address, as the edit form's filled name confirms.
		row(list, R.id.listView, 2, 0).findViewById(R.id.img_edit).performClick();
		OrderAddAddress edit = addressForm(started(list));
		assertEquals("张 三", text(edit, R.id.name));
		assertTrue(((RadioButton) edit.findViewById(R.id.woman)).isChecked());
		type(edit, R.id.phone_num, "13955556666");
		click(edit, R.id.btn_text_right_border);
		waitUntil(edit::isFinishing);
		assertEquals("13955556666", address("张 三").getString("phone"));
		// Saving an edit also makes that address the default again.
		assertEquals("Y", address("张 三").getString("isDefault"));

		// A tap makes a row the default and closes the chooser.
		tap(list, R.id.listView, 1);
		// The tap goes to the list opened before the edit, which is still alive.
		waitUntil(list::isFinishing);
		assertEquals("Y", address("李四").getString("isDefault"));
		assertEquals("N", address("张 三").getString("isDefault"));

		// Delete from the edit form.
		Intent intent = new Intent().putExtra("id", address("张 三").getString("ID"));
		// An intent carrying only the row's id opens the form on that row, with its delete button.
		OrderAddAddress del = addressForm(intent);
		click(del, R.id.btn_del);
		waitUntil(del::isFinishing);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertNull(address("张 三"));
	}

	@Test
	public void anAddressFormWithAnEmptyFieldSendsNothing() {
		OrderAddAddress form = addressForm(new Intent());
		// The address field starts prefilled from the location, so it is emptied first. The checks
		// then run address, phone, name, and each failure stops the save with its own toast.
		type(form, R.id.address_detail, "");
		click(form, R.id.btn_text_right_border);
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.address_detail, "1号楼");
		click(form, R.id.btn_text_right_border);
		assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.phone_num, "13900000000");
		click(form, R.id.btn_text_right_border);
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void repairCategoriesOpenTheMembersRequestsAndATimeline() throws Exception {
		// Seeds one request in category classification 1, baseType 2, with two statuses at
		// different times.
		String pbID = String.valueOf(backend().nextId("propertyRequests", "pbID"));
		backend().table("propertyRequests").put(new JSONObject().put("pbID", pbID).put("memberId", uid)
				.put("classification", "1").put("baseType", "2").put("uuid", "u" + pbID)
				.put("RepairContent", "<p>窗户关不上</p>").put("repairTime", "2026-12-01 10:00"));
		backend().table("propertyStatuses").put(new JSONObject().put("pbID", pbID).put("content", "已受理")
				.put("statusTime", "2026-12-01 10:00"));
		backend().table("propertyStatuses").put(new JSONObject().put("pbID", pbID).put("content", "维修完成")
				.put("statusTime", "2026-12-02 15:00"));

		RepairServerActivity categories = Robolectric.setupActivity(RepairServerActivity.class);
		// The category list has four rows, and position 1 is 门窗维修.
		assertEquals("门窗维修", text(row(categories, R.id.repair_question_listview, 4, 1), R.id.repair_item_textview));
		tap(categories, R.id.repair_question_listview, 1);
		RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class, started(categories)).setup().get();
		assertEquals("门窗维修", text(list, R.id.textView1));
		// The list has two rows, and the seeded request's plain text, without the <p> tags, shows
		// at position 1.
		assertEquals("窗户关不上", text(row(list, R.id.mListView, 2, 1), R.id.item_title));
		tap(list, R.id.mListView, 1);
		RepairDetailActivity detail = Robolectric.buildActivity(RepairDetailActivity.class, started(list)).setup().get();
		// The timeline puts the later statusTime first, at row 0.
		View newest = row(detail, R.id.repair_detail_listView, 2, 0);
		assertEquals("维修完成", text(newest, R.id.repair_status_name));
		assertEquals("2026-12-02 15:00", text(newest, R.id.repair_time));
		assertEquals("编号：" + pbID, text(detail, R.id.repair_detail_number));
	}

	@Test
	public void aRepairIsPublishedWithItsPhotoAndShowsInTheListAndDetail() throws Exception {
		// A default address is seeded so the publish screen's header can show it.
		String addressId = String.valueOf(backend().nextId("addresses", "ID"));
		backend().table("addresses").put(new JSONObject().put("ID", addressId).put("memberID", uid).put("name", "王五")
				.put("phone", "13977778888").put("sex", "先生").put("address", "5号楼301").put("xqName", "阳光花园")
				.put("isDefault", "Y"));
		RepairServerActivity categories = Robolectric.setupActivity(RepairServerActivity.class);
		// The add icon of category row 0 starts publishing. Its repair_add extra later yields
		// baseType 1.
		row(categories, R.id.repair_question_listview, 4, 0).findViewById(R.id.repair_item_add).performClick();
		Intent publishing = started(categories);
		PublishProcessActivity publish = Robolectric.buildActivity(PublishProcessActivity.class, publishing).setup().get();
		// The header joins name, sex and phone with two and then five spaces.
		waitUntil(() -> "王五  先生     13977778888".equals(text(publish, R.id.headinfo)));

		List<String> loads = new ArrayList<String>();
		// The recorder is installed before attachPhoto, so the photo's setValue load is captured
		// too.
		XWalkView page = editor(publish, loads);
		PublishProcessActivity.JsInterface js = (PublishProcessActivity.JsInterface) page.getJavascriptInterface("aliasInHtml");
		attachPhoto(publish);
		// A first try without a time is refused; the next one uploads the photo once again, not twice.
		for (int attempt = 0; attempt < 2; attempt++) {
			// Each submit click uploads the photo (a fun load) and then asks the page for its HTML
			// (a getHTML load). The wait requires at least two new loads, with exactly that pair
			// last.
			int before = loads.size();
			click(publish, R.id.iv_img_right2);
			waitUntil(() -> loads.size() > before + 1 && loads.get(loads.size() - 1).contains("getHTML")
					&& loads.get(loads.size() - 2).startsWith("javascript:fun("));
			// Feeding the rebuilt HTML plays the page's callback. On the first pass no time is
			// set, so the request is refused with a toast.
			js.getHTML(page(loads, "厨房水管漏水"));
			if (attempt == 0) {
				assertEquals("请查看预约时间是否选择了！", ShadowToast.getTextOfLatestToast());
				pickTime(publish);
				assertEquals("2026年12月20日  09:30", text(publish, R.id.inputDate));
			}
		}
		String html = page(loads, "厨房水管漏水");
		waitUntil(publish::isFinishing);

		JSONObject request = backend().find("propertyRequests", "memberId", uid);
		JSONObject file = backend().find("propertyAccessories", "uuid", request.getString("uuid"));
		// The uploaded file is linked to the request through the shared uuid, and its fileUrl
		// replaced the local src in the content.
		assertTrue(html.contains("<img src=\"" + file.getString("fileUrl") + "\""));
		assertEquals(html, request.getString("RepairContent"));
		// reservationTime is stored as epoch milliseconds of the picked time, parsed here in the
		// JVM's default time zone with the screen's display pattern.
		assertEquals(String.valueOf(new SimpleDateFormat("yyyy年MM月dd日  HH:mm").parse("2026年12月20日  09:30").getTime()),
				request.getString("reservationTime"));
		assertEquals(addressId, request.getString("addressId"));
		assertEquals("1", request.getString("xqid"));
		assertEquals("1", request.getString("baseType"));

		// After publishing, the activity starts the detail screen, whose timeline has only the
		// submitted status.
		RepairDetailActivity detail = Robolectric.buildActivity(RepairDetailActivity.class, started(publish)).setup().get();
		assertEquals("已提交，等待物业受理", text(row(detail, R.id.repair_detail_listView, 1, 0), R.id.repair_status_name));
		// The category from repair_add is passed on as the list's repair extra, which shows the
		// member's history in that category.
		Intent history = new Intent().putExtra("repair", publishing.getSerializableExtra("repair_add"));
		RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class, history).setup().get();
		// Two rows with the new request at position 1. One photo shows the first thumbnail and
		// hides the second.
		View shown = row(list, R.id.mListView, 2, 1);
		assertEquals("厨房水管漏水", text(shown, R.id.item_title));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.item_image_0).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.item_image_1).getVisibility());
	}

	@Test
	public void thePublishScreenShowsTheAddressesAsTheyAreOnReturn() throws Exception {
		JSONObject gone = new JSONObject().put("ID", String.valueOf(backend().nextId("addresses", "ID")))
				.put("memberID", uid).put("name", "赵六").put("phone", "13900000006").put("sex", "先生")
				.put("address", "1号楼").put("xqName", "阳光花园").put("isDefault", "Y");
		backend().table("addresses").put(gone);
		Intent intent = new Intent().putExtra("classification", "1").putExtra("baseType", "1");
		// Only create runs, which already loads the addresses into the header.
		ActivityController<PublishProcessActivity> publish = Robolectric.buildActivity(PublishProcessActivity.class, intent).create();
		waitUntil(() -> text(publish.get(), R.id.headinfo).startsWith("赵六"));
		// Meanwhile the default address is deleted and one that is not the default is added.
		JSONArray table = backend().table("addresses");
		for (int i = 0; i < table.length(); i++) {
			// The comparison is by identity, so only the seeded object is removed from the live
			// backend table.
			if (table.get(i) == gone) {
				table.remove(i);
			}
		}
		table.put(new JSONObject().put("ID", String.valueOf(backend().nextId("addresses", "ID"))).put("memberID", uid)
				.put("name", "钱七").put("phone", "13900000007").put("sex", "女士").put("address", "2号楼")
				.put("xqName", "阳光花园").put("isDefault", "N"));
		// Start and resume reload the addresses, and the only remaining one is shown even though
		// it is not the default.
		publish.start().resume();
		waitUntil(() -> text(publish.get(), R.id.headinfo).startsWith("钱七"));
		// Then that one is deleted too: the screen offers to add an address again.
		for (int i = table.length() - 1; i >= 0; i--) {
			if (uid.equals(table.getJSONObject(i).optString("memberID"))) {
				table.remove(i);
			}
		}
		// A full leave-and-return cycle triggers the reload again, now with no rows at all.
		publish.pause().stop().restart().resume();
		waitUntil(() -> publish.get().findViewById(R.id.repair_add_layout).getVisibility() == View.VISIBLE);
		// With no address, the add layout replaces the address view.
		assertEquals(View.GONE, publish.get().findViewById(R.id.tenment_editAdressView).getVisibility());
	}

	@Test
	public void aRequestThatCannotBeSentIsReportedAndNothingIsPublished() throws Exception {
		backend().table("addresses").put(new JSONObject().put("ID", String.valueOf(backend().nextId("addresses", "ID")))
				.put("memberID", uid).put("name", "王五").put("phone", "13977778888").put("sex", "先生")
				.put("address", "5号楼301").put("xqName", "阳光花园").put("isDefault", "Y"));
		Intent intent = new Intent().putExtra("classification", "1").putExtra("baseType", "1");
		// Both screens share the default address. One has a photo and a time, the other only a
		// time, so the two failure paths differ.
		PublishProcessActivity withPhoto = Robolectric.buildActivity(PublishProcessActivity.class, intent).setup().get();
		attachPhoto(withPhoto);
		pickTime(withPhoto);
		PublishProcessActivity plain = Robolectric.buildActivity(PublishProcessActivity.class, intent).setup().get();
		PublishProcessActivity.JsInterface js = (PublishProcessActivity.JsInterface) editor(plain, new ArrayList<String>())
				.getJavascriptInterface("aliasInHtml");
		pickTime(plain);
		// Both headers must be loaded before going offline, so that the address fetch is not what
		// fails.
		waitUntil(() -> text(withPhoto, R.id.headinfo).startsWith("王五") && text(plain, R.id.headinfo).startsWith("王五"));
		// The network is down: neither the photo nor a request without one gets through.
		offline(() -> {
			click(withPhoto, R.id.iv_img_right2);
			waitForToast("上传异常,稍后再试");
			click(plain, R.id.iv_img_right2);
			js.getHTML("水管漏水");
			waitForToast("提交错误，稍后再试");
		});
		assertFalse(withPhoto.isFinishing());
		assertFalse(plain.isFinishing());
		// Neither failure leaves a request row for this member.
		assertNull(backend().find("propertyRequests", "memberId", uid));
	}

	@Test
	public void aVisitorSeesNoMembersAddressOnThePublishScreen() throws Exception {
		// The seeded address belongs to another member, and clearing the user info leaves no
		// logged-in member.
		backend().table("members").put(new JSONObject().put("uid", 3900).put("memberCode", "13700003900").put("password", "x"));
		backend().table("addresses").put(new JSONObject().put("ID", String.valueOf(backend().nextId("addresses", "ID")))
				.put("memberID", "3900").put("name", "孙八").put("phone", "13900000008").put("sex", "先生")
				.put("address", "8号楼").put("xqName", "阳光花园").put("isDefault", "Y"));
		AppSharePreferencesUtil.clearUserInfo(RuntimeEnvironment.getApplication());
		RepairServerActivity categories = Robolectric.setupActivity(RepairServerActivity.class);
		row(categories, R.id.repair_question_listview, 4, 0).findViewById(R.id.repair_item_add).performClick();
		PublishProcessActivity publish = Robolectric.buildActivity(PublishProcessActivity.class, started(categories)).setup().get();
		// The address fetch fails, so the header stays empty and the add layout is offered.
		waitForToast("获取地址列表数据失败");
		assertEquals("", text(publish, R.id.headinfo));
		assertEquals(View.VISIBLE, publish.findViewById(R.id.repair_add_layout).getVisibility());
	}

	@Test
	public void aSecondVoiceClipIsRecordedAndLeavingFreesTheMicrophone() {
		Intent intent = new Intent().putExtra("classification", "1").putExtra("baseType", "1");
		ActivityController<PublishProcessActivity> publish = Robolectric.buildActivity(PublishProcessActivity.class, intent).setup();
		// Records and accepts a first clip, which shows layout_engine. Tapping the mic again
		// starts a second recording.
		click(publish.get(), R.id.iv_notes_mic);
		click(publish.get(), R.id.iv_onling_notes_mic_end);
		click(publish.get(), R.id.iv_onling_notes_mic_ok);
		assertEquals(View.VISIBLE, publish.get().findViewById(R.id.layout_engine).getVisibility());
		click(publish.get(), R.id.iv_notes_mic);
		// Reads the private mRecorder field by reflection, so renaming that field breaks this
		// test.
		MediaRecorder recorder = ReflectionHelpers.getField(publish.get(), "mRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		// Leaving in the middle of the clip.
		publish.pause().stop().destroy();
		// Destroying while recording must leave the recorder released.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void aRequestWithoutTimeContentOrAddressIsRefused() {
		// No address is seeded for this member, so the address check can fail.
		Intent intent = new Intent().putExtra("classification", "2").putExtra("baseType", "5");
		PublishProcessActivity publish = Robolectric.buildActivity(PublishProcessActivity.class, intent).setup().get();
		XWalkView page = editor(publish, new ArrayList<String>());
		PublishProcessActivity.JsInterface js = (PublishProcessActivity.JsInterface) page.getJavascriptInterface("aliasInHtml");
		// The checks run in order: reservation time first, then empty content, then missing
		// address. Each refusal leaves the screen open and creates no row.
		click(publish, R.id.iv_img_right2);
		js.getHTML("水管漏水");
		assertEquals("请查看预约时间是否选择了！", ShadowToast.getTextOfLatestToast());
		pickTime(publish);
		click(publish, R.id.iv_img_right2);
		js.getHTML("");
		assertEquals("提交内容不能为空！", ShadowToast.getTextOfLatestToast());
		click(publish, R.id.iv_img_right2);
		js.getHTML("水管漏水");
		assertEquals("请先添加地址！", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertNull(backend().find("propertyRequests", "memberId", uid));
	}

	@Test
	public void helpCategoriesOpenTheirRequestListOnceLoggedIn() {
		FeedBackActivity help = Robolectric.setupActivity(FeedBackActivity.class);
		// Help shows three categories. Position 1 carries classification 2 and value 6 in its
		// repair extra.
		assertEquals("建议", text(row(help, R.id.repair_question_listview, 3, 1), R.id.repair_item_textview));
		tap(help, R.id.repair_question_listview, 1);
		RepairDatasEntry category = (RepairDatasEntry) started(help).getSerializableExtra("repair");
		assertEquals("2", category.getClassification());
		assertEquals("6", category.getValue());

		AppSharePreferencesUtil.clearUserInfo(RuntimeEnvironment.getApplication());
		// When logged out, the same tap starts LoginActivity and finishes the help screen.
		FeedBackActivity loggedOut = Robolectric.setupActivity(FeedBackActivity.class);
		rows(loggedOut, R.id.repair_question_listview, 3);
		tap(loggedOut, R.id.repair_question_listview, 1);
		assertEquals(LoginActivity.class.getName(), started(loggedOut).getComponent().getClassName());
		assertTrue(loggedOut.isFinishing());
	}

	@Test
	public void announcementsOfTheCommunityOpenOneByOne() {
		AncementActivity list = Robolectric.setupActivity(AncementActivity.class);
		// The announcement list has two rows, and the one at position 1 opens its detail with
		// title and full content.
		assertEquals("电梯年检", text(row(list, R.id.repair_question_listview, 2, 1), R.id.ancement_contentName));
		tap(list, R.id.repair_question_listview, 1);
		AncementDetailActivity detail = Robolectric.buildActivity(AncementDetailActivity.class, started(list)).setup().get();
		assertEquals("电梯年检", text(detail, R.id.ancement_detail_title));
		assertEquals("3号楼电梯将于12月10日年检，当天暂停使用。", text(detail, R.id.ancement_detail_content));
	}

	@Test
	public void communityPhoneNumbersOpenTheDialler() {
		CommonNumberActivity phones = Robolectric.setupActivity(CommonNumberActivity.class);
		View first = row(phones, R.id.repair_question_listview, 2, 0);
		assertEquals("物业服务中心", text(first, R.id.common_number_contentName));
		// The row's button starts ACTION_DIAL with a tel: Uri, which opens the dialler and does
		// not place a call.
		first.findViewById(R.id.common_number__btnapply).performClick();
		Intent dial = started(phones);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01088880001", dial.getDataString());
	}
}
