/*
 * Lists the user's delivery addresses, fetched from the server each time the screen resumes. A
 * loading animation shows during the fetch and switches to an error view with a retry button on
 * failure. Tapping a row asks the server to make that address the default and closes the screen on
 * success. The edit icon in a row and the title bar's add button both open OrderAddAddress: the
 * icon passes the row's fields as extras, and the add button passes none. addressList is replaced
 * on each successful load, and the item click reads it by position, so it has to stay the list the
 * adapter shows.
 */
package com.welbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welbera.entry.AddressEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends Activity {

	/**
	 * Filled by ViewUtils.inject in onCreate from the annotation's ID.
	 */
	@ViewInject(R.id.listView)
	private ListView listview;

	/**
	 * Shared by every list load; setting the default creates its own instance.
	 */
	private HttpUtils http = new HttpUtils();
	private AddressAdapter adapter;
	/**
	 * Replaced in onCreate with the stored user's uid before any request is sent.
	 */
	private String userID = "123";
	private View loaddata;
	private ImageView progressBar1, img_error;
	private AnimationDrawable _animaition;
	private TextView message;
	private Button referdata;
	private List<AddressEntry> addressList = new ArrayList<AddressEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		ViewUtils.inject(this);
		initView();
		// Read after initView but before onResume, where the first load is sent, so every request
		// already uses the stored uid.
		userID = "" + AppSharePreferencesUtil.getUserInfo(this, false).getUid();
	}

	private void initView() {
		SuperTitleBar titleBar = new SuperTitleBar(this);
		titleBar.setTitle("我的派送地址");
		titleBar.setRightBorderText("新增", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toAddressAddAndEdit(null);
			}
		});
	}

	/**
	 * Switches the loading area to its error state: the spinner is hidden, the error icon, message
	 * and retry button are shown, and the animation stops if it is still running. Depends on
	 * initData having looked up these views.
	 */
	private void loadDataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again after returning from the add or
		// edit screen.
		initData();
	}

	private void toAddressAddAndEdit(AddressEntry addressEntry) {
		Intent intent = new Intent(this, OrderAddAddress.class);
		// A null entry, from the add button, starts the form with no extras; a real entry passes
		// all eight of its fields.
		if (!EmptyUtil.isEmpty(addressEntry)) {
			intent.putExtra("id", addressEntry.ID);
			intent.putExtra("address", addressEntry.address);
			intent.putExtra("xqName", addressEntry.xqName);
			intent.putExtra("isDefault", addressEntry.isDefault);
			intent.putExtra("memberID", addressEntry.memberID);
			intent.putExtra("name", addressEntry.name);
			intent.putExtra("phone", addressEntry.phone);
			intent.putExtra("sex", addressEntry.sex);
		}
		startActivity(intent);
	}

	/**
	 * Resets the loading area to its busy state, then sends the request. Because it runs on each
	 * resume and on retry, the views are looked up and the listeners bound again each time.
	 */
	private void initData() {
		loaddata = findViewById(R.id.loaddata);
		loaddata.setVisibility(View.VISIBLE);
		img_error = (ImageView) findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);
		referdata = (Button) findViewById(R.id.referdata);
		referdata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		// The progress image's background is cast to AnimationDrawable, so its layout background
		// must be an animation list.
		_animaition = (AnimationDrawable) progressBar1.getBackground();
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);

		
			loadDataAddress();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads addressList by position, which matches the adapter because both were
					// given the same list.
					setAddressDefult(addressList.get(position).ID);
				}
			});
		

	}

	@SuppressLint("ResourceAsColor")
	private void loadDataAddress() {
		http.send(
				HttpRequest.HttpMethod.GET,
				Tmessage.ORDER_ADDRESS.replace("{userid}", userID) + "&t="
						+ System.currentTimeMillis(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loadDataEnd();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONObject obj;
						try {
							obj = new JSONObject(responseInfo.result);
							String code = obj.getString("code");
							// Both codes count as success; any other code shows the error state
							// and a toast.
							if ("000000".equals(code)
									|| "000001".equals(code)) {
								if (_animaition.isRunning()) {
									_animaition.stop();
								}
								loaddata.setVisibility(View.GONE);
								// A fresh list on every success, passed to a new adapter below, so
								// the click handler and the adapter see the same data.
								addressList = new ArrayList<AddressEntry>();
								JSONArray array = obj.getJSONArray("datas");
								for (int i = 0; i < array.length(); i++) {
									JSONObject objm = array.getJSONObject(i);
									AddressEntry addressEntry = new AddressEntry();
									addressEntry.address = objm.getString("address");
									addressEntry.xqName = objm.getString("xqName");
									addressEntry.ID = objm.getString("ID");
									addressEntry.isDefault = objm.getString("isDefault");
									addressEntry.memberID = objm.getString("memberID");
									addressEntry.name = objm.getString("name");
									addressEntry.phone = objm.getString("phone");
									addressEntry.sex = objm.getString("sex");
									addressList.add(addressEntry);
								}
								adapter = new AddressAdapter(addressList);
								listview.setAdapter(adapter);
							} else {
								loadDataEnd();
								Toast.makeText(MyAddressActivity.this,
										"获取地址数据失败!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Parse errors show the error state but no toast.
							e.printStackTrace();
							loadDataEnd();
						}
					}
				});
	}

	private void setAddressDefult(String ID) {
		// Fills the {uid} and {id} placeholders and appends a timestamp, as the list request does.
		String req_path = Tmessage.ORDER_ADDRESS_SET_DEFAULT.replace("{uid}", userID).replace("{id}", ID)
				+ "&t=" + System.currentTimeMillis();

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, req_path, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyAddressActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any HTTP success closes the screen; the response body is not read.
				finish();
			}
		});
	}

	/**
	 * Binds AddressEntry values into address_item rows and reuses rows through an AddressHolder
	 * kept as the view's tag.
	 */
	private class AddressAdapter extends BaseAdapter {

		List<AddressEntry> addresses;

		public AddressAdapter(List<AddressEntry> addresses) {
			this.addresses = addresses;
		}

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public AddressEntry getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position also serves as the item ID.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final AddressEntry entry = addresses.get(position);
			Log.v("索引值适配:====================", addresses.size()
					+ "===========" + position);
			AddressHolder hodler;
			if (convertView == null) {
				hodler = new AddressHolder();
				convertView = LayoutInflater.from(MyAddressActivity.this)
						.inflate(R.layout.address_item, null);
				hodler.headinfo = (TextView) convertView
						.findViewById(R.id.headinfo);
				hodler.address = (TextView) convertView
						.findViewById(R.id.address);
				hodler.img_edit = (ImageView) convertView
						.findViewById(R.id.img_edit);
				convertView.setTag(hodler);
			} else {
				hodler = (AddressHolder) convertView.getTag();
			}
			// Bind on every call so a recycled row edits its current entry
			hodler.img_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toAddressAddAndEdit(entry);
				}
			});
			// The first line shows name, sex and phone; the second shows the address followed by
			// xqName.
			hodler.headinfo.setText(entry.name + "  " + entry.sex + "     "
					+ entry.phone);
			hodler.address.setText(entry.address + "  " + entry.xqName);
			// Rows whose isDefault is Y have both lines drawn in #006400.
			if ("Y".equals(entry.isDefault)) {
				hodler.headinfo.setTextColor(Color.parseColor("#006400"));
				hodler.address.setTextColor(Color.parseColor("#006400"));
			}

			return convertView;
		}
	}

	/**
	 * Holds a row's three child views, so findViewById only runs when a row is first inflated.
	 */
	class AddressHolder {
		public TextView headinfo;
		public TextView address;
		public ImageView img_edit;
	}

}
