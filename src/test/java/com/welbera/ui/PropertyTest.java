package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {

	private String uid;

	/** A fresh member, logged in. */
	@Before
	public void setUp() throws Exception {
		uid = String.valueOf(backend().nextId("members", "uid"));
		backend().table("members").put(new JSONObject().put("uid", Integer.parseInt(uid))
				.put("memberCode", "1370000" + uid).put("password", "x"));
		UserData user = new UserData();
		user.setUid(Integer.parseInt(uid));
		user.setUsername("1370000" + uid);
		user.setPassword("123456");
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		BDLocation here = new BDLocation();
		here.setAddrStr("北京市东城区阳光路1号");
		((SystemInfo) RuntimeEnvironment.getApplication()).location = here;
	}

	private OrderAddAddress addressForm(Intent intent) {
		return Robolectric.buildActivity(OrderAddAddress.class, intent).setup().get();
	}

	private void fillAndSave(OrderAddAddress form, String name, String phone) {
		type(form, R.id.name, name);
		type(form, R.id.phone_num, phone);
		type(form, R.id.address, "阳光花园");
		click(form, R.id.woman);
		click(form, R.id.btn_text_right_border);
		waitUntil(form::isFinishing);
	}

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
		ListView rows = (ListView) list.findViewById(R.id.listView);
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(0, rows.getAdapter().getCount());

		click(list, R.id.btn_text_right_border);
		Intent add = started(list);
		OrderAddAddress form = addressForm(add);
		assertEquals("北京市东城区阳光路1号", ((TextView) form.findViewById(R.id.address_detail)).getText().toString());
		fillAndSave(form, "张 三", "13911112222");
		fillAndSave(addressForm(add), "李四", "13933334444");
		JSONObject first = address("张 三");
		assertEquals("女士", first.getString("sex"));
		assertEquals("阳光花园", first.getString("xqName"));
		assertEquals("北京市东城区阳光路1号", first.getString("address"));
		assertEquals("N", first.getString("isDefault"));
		assertEquals("Y", address("李四").getString("isDefault"));

		// Back on the list: both rows; the edit icon opens the form filled in.
		list = Robolectric.setupActivity(MyAddressActivity.class);
		ListView shown = (ListView) list.findViewById(R.id.listView);
		waitUntil(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2);
		shown.getAdapter().getView(0, null, shown).findViewById(R.id.img_edit).performClick();
		OrderAddAddress edit = addressForm(started(list));
		assertEquals("张 三", ((TextView) edit.findViewById(R.id.name)).getText().toString());
		assertTrue(((RadioButton) edit.findViewById(R.id.woman)).isChecked());
		type(edit, R.id.phone_num, "13955556666");
		click(edit, R.id.btn_text_right_border);
		waitUntil(edit::isFinishing);
		assertEquals("13955556666", address("张 三").getString("phone"));
		assertEquals("Y", address("张 三").getString("isDefault"));

		// A tap makes a row the default and closes the chooser.
		shown.performItemClick(null, 1, 1);
		waitUntil(list::isFinishing);
		assertEquals("Y", address("李四").getString("isDefault"));
		assertEquals("N", address("张 三").getString("isDefault"));

		// Delete from the edit form.
		Intent intent = new Intent().putExtra("id", address("张 三").getString("ID"));
		OrderAddAddress del = addressForm(intent);
		click(del, R.id.btn_del);
		waitUntil(del::isFinishing);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertNull(address("张 三"));
	}

	@Test
	public void anAddressFormWithAnEmptyFieldSendsNothing() {
		OrderAddAddress form = addressForm(new Intent());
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
}
