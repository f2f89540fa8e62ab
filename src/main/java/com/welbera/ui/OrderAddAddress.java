/*
 * Form for adding or editing an order address, sent to the server as a GET query string. onCreate
 * prefills the detail field from the application's current location. If the launching intent has
 * an "id" extra, onCreate rebuilds an AddressEntry from the extras, fills the form and shows the
 * delete button; a non-null entry is what makes saveData use the edit URL. saveData checks the
 * required fields, URL-encodes text twice and appends each non-empty value. delAddressData sends
 * entry's ID. Both close the screen on HTTP success.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.AddressEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrderAddAddress extends Activity implements View.OnClickListener {
	private EditText address_detail;
	private EditText phone_num;
	private EditText address;
	private EditText name;
	private RadioButton man;
	private RadioButton woman;
	/**
	 * Replaced in onCreate by the stored user's uid; sent as the member parameter and used for
	 * {uid} on delete.
	 */
	private String userID = "123";
	/**
	 * Stays null in add mode; set only when the intent carries an "id".
	 */
	private AddressEntry entry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_add_address);
		SuperTitleBar superTitleBar = new SuperTitleBar(this);
		superTitleBar.setTitle("新增地址");
		superTitleBar.setRightBorderText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveData();
			}
		});
		userID = AppSharePreferencesUtil.getUserInfo(OrderAddAddress.this,
				false).getUid()
				+ "";
		phone_num = (EditText) this.findViewById(R.id.phone_num);
		address_detail = (EditText) this.findViewById(R.id.address_detail);
		address = (EditText) this.findViewById(R.id.address);
		name = (EditText) this.findViewById(R.id.name);
		man = (RadioButton) this.findViewById(R.id.man);
		woman = (RadioButton) this.findViewById(R.id.woman);
		Button btn_del = (Button) this.findViewById(R.id.btn_del);
		SystemInfo syteminfo = (SystemInfo) getApplication();
		// In edit mode this location text is overwritten by the address passed in the extras.
		address_detail.setText(syteminfo.location.getAddrStr() + "");
		String id = getIntent().getStringExtra("id");
		if (!EmptyUtil.isEmpty(id)) {
			entry = new AddressEntry();
			entry.ID = id;
			entry.address = getIntent().getStringExtra("address");
			entry.xqName = getIntent().getStringExtra("xqName");
			entry.isDefault = getIntent().getStringExtra("isDefault");
			entry.memberID = getIntent().getStringExtra("memberID");
			entry.name = getIntent().getStringExtra("name");
			entry.phone = getIntent().getStringExtra("phone");
			entry.sex = getIntent().getStringExtra("sex");
			phone_num.setText(entry.phone);
			// Any sex value other than "先生", including a missing one, checks the woman button.
			if ("先生".equals(entry.sex)) {
				man.setChecked(true);
			} else {
				woman.setChecked(true);
			}
			address.setText(entry.xqName);
			address_detail.setText(entry.address);
			name.setText(entry.name);
			btn_del.setVisibility(View.VISIBLE);
			btn_del.setOnClickListener(this);
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		String phone_num_text = phone_num.getText().toString();
		String address_detail_text = address_detail.getText().toString();
		String address_text = address.getText().toString();
		String name_text = name.getText().toString();
		// Defaults to "先生" unless the woman button is checked.
		String sex = "先生";
		if (woman.isChecked()) {
			sex = "女士";
		}

		// Checks run in order (address detail, phone, name) and only the first failure is toasted;
		// the xqName field is optional.
		if (EmptyUtil.isEmpty(address_detail_text)) {
			Toast.makeText(OrderAddAddress.this, "地址不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (EmptyUtil.isEmpty(phone_num_text)) {
			Toast.makeText(OrderAddAddress.this, "联系电话不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (EmptyUtil.isEmpty(name_text)) {
			Toast.makeText(OrderAddAddress.this, "联系人不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				// Encoding twice escapes the % signs from the first pass: "先" becomes %E5%85%88
				// and then %25E5%2585%2588. The phone number is not encoded.
				address_detail_text = URLEncoder.encode(address_detail_text,
						"utf-8");
				address_detail_text = URLEncoder.encode(address_detail_text,
						"utf-8");

				sex = URLEncoder.encode(sex, "utf-8");
				sex = URLEncoder.encode(sex, "utf-8");

				address_text = URLEncoder.encode(address_text, "utf-8");
				address_text = URLEncoder.encode(address_text, "utf-8");

				name_text = URLEncoder.encode(name_text, "utf-8");
				name_text = URLEncoder.encode(name_text, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Add mode sends the user as MemberID; edit mode uses ORDER_EDIT_ADDRESS with memberID
			// and appends the entry's ID. Both send isDefault=Y.
			String req_path = Tmessage.ORDER_ADD_ADDRESS + "&MemberID="
					+ userID + "&isDefault=Y";
			if (entry != null) {
				req_path = Tmessage.ORDER_EDIT_ADDRESS + "&memberID=" + userID
						+ "&isDefault=Y";
				req_path = req_path + "&ID=" + entry.ID;
			}
			// Empty optional values are left out of the query rather than sent blank.
			if (!EmptyUtil.isEmpty(address_detail_text)) {
				req_path += "&address=" + address_detail_text;
			}
			if (!EmptyUtil.isEmpty(address_text)) {
				req_path += "&xqName=" + address_text;
			}
			if (!EmptyUtil.isEmpty(phone_num_text)) {
				req_path += "&phone=" + phone_num_text;
			}
			if (!EmptyUtil.isEmpty(name_text)) {
				req_path += "&name=" + name_text;
			}
			if (!EmptyUtil.isEmpty(sex)) {
				req_path += "&sex=" + sex;
			}
			// xqid and xqLocation are always sent with empty values.
			req_path += "&xqid=";
			req_path += "&xqLocation=";
			Log.e("请求地址:=======", req_path);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, req_path, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(OrderAddAddress.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// Any HTTP success counts as saved; the response body is not checked.
							Toast.makeText(OrderAddAddress.this, "操作成功!",
									Toast.LENGTH_SHORT).show();
							OrderAddAddress.this.finish();
						}
					});
		}
	}

	/**
	 * 删除数据
	 */
	private void delAddressData() {
		// Only reachable in edit mode, because btn_del gets its listener only when entry was
		// built, so entry.ID is set.
		String req_path = Tmessage.ORDER_ADDRESS_DEL
				.replace("{uid}", userID).replace("{id}", entry.ID)
				+ "&t=" + System.currentTimeMillis();
		Log.e("请求地址:=======", req_path);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, req_path, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OrderAddAddress.this, "删除失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Toast.makeText(OrderAddAddress.this, "删除成功!",
								Toast.LENGTH_SHORT).show();
						OrderAddAddress.this.finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the delete button is registered with this listener.
		switch (v.getId()) {
		case R.id.btn_del:
			delAddressData();
			break;

		default:
			break;
		}
	}
}
