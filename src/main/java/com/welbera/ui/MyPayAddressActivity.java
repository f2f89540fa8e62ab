/*
 * Shows the signed-in user's payment addresses in a list loaded from the server, opens the
 * add/edit screen, and marks a tapped address as the default. Every onResume calls initData, which
 * resets the loading panel, starts its animation and calls loadDataAddress. The response either
 * fills addressList behind a new AddressAdapter and hides the panel, or goes through loadDataEnd
 * to an error state whose retry button runs initData again. Tapping a row sends the set-default
 * request and closes the screen on success. A row's edit icon passes that entry to
 * PaymentAddAddress, and the title bar's add button opens the same screen without one.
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
import com.welbera.entry.PaymentAddressEntry;
import com.welbera.repair.activity.PaymentAddAddress;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPayAddressActivity extends Activity {

	/**
	 * Shared client used only by loadDataAddress; setAddressDefult creates its own HttpUtils per
	 * request.
	 */
	private HttpUtils http = new HttpUtils();
	/**
	 * Replaced in onCreate by the stored user's uid as a string, which is substituted for
	 * {memberID} in both request URLs.
	 */
	private String userID = "123";
	/**
	 * Replaced by a fresh list on each successful load, and the same list is handed to the
	 * adapter, so a row position is also the index into this list.
	 */
	private List<PaymentAddressEntry> addressList = new ArrayList<PaymentAddressEntry>();
	private AddressAdapter adapter;
	@ViewInject(R.id.listView)
	private ListView listview;
	/** 加载数据 失败 */
	private View loaddata;
	/**
	 * These loading-panel views are looked up in initData, not onCreate, so loadDataEnd relies on
	 * initData having run first.
	 */
	private ImageView img_error;
	private TextView message;
	private Button referdata;
	private ImageView progressBar1;
	/**
	 * Frame animation taken from progressBar1's background; started in initData and stopped on
	 * either a successful load or loadDataEnd.
	 */
	private AnimationDrawable _animaition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		// 注册组建
		ViewUtils.inject(this);

		initView();
		// onResume runs after onCreate, so the first request already uses this uid rather than the
		// initial value.
		userID = AppSharePreferencesUtil.getUserInfo(MyPayAddressActivity.this,
				false).getUid()
				+ "";
	}

	private void initView() {
		SuperTitleBar superTitleBar = new SuperTitleBar(this);
		superTitleBar.setTitle("我的缴费地址");
		superTitleBar.setRightBorderText("新增", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				toAddressAddAndEdit(null);
			}
		});
	}

	/**
	 * Turns the loading panel into its error state and leaves the panel visible: the spinner is
	 * hidden, the error image, message and retry button are shown, and the animation is stopped if
	 * it is running.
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
		// Reloading on every resume refreshes the list after returning from the add/edit screen.
		initData();
	}

	/**
	 * The title bar passes null for a new address; a row's edit icon passes its entry, and each
	 * field goes into an extra under its own key for PaymentAddAddress to read.
	 */
	private void toAddressAddAndEdit(PaymentAddressEntry entry) {
		Intent intent = new Intent(MyPayAddressActivity.this,
				PaymentAddAddress.class);
		if (!EmptyUtil.isEmpty(entry)) {
			intent.putExtra("hmid", entry.hmid);
			intent.putExtra("UnitNo", entry.UnitNo);
			intent.putExtra("builde", entry.builde);
			intent.putExtra("houseNo", entry.houseNo);
			intent.putExtra("nickName", entry.nickName);
			intent.putExtra("phone", entry.phone);
			intent.putExtra("wyName", entry.wyName);
			intent.putExtra("xhid", entry.xhid);
			intent.putExtra("xqName", entry.xqName);
			intent.putExtra("xqid", entry.xqid);
			intent.putExtra("wyBranchcode", entry.wyBranchcode);
			intent.putExtra("isDefault", entry.isDefault);
		}
		startActivity(intent);
	}

	private void initData() {
		// Views are looked up again on every call, because both onResume and the retry button run
		// this method.
		loaddata = findViewById(R.id.loaddata);
		loaddata.setVisibility(View.VISIBLE);
		img_error = (ImageView) findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);
		referdata = (Button) findViewById(R.id.referdata);
		// Retry runs the whole of initData again, which restores the loading state before
		// re-requesting.
		referdata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				initData();
			}
		});
		// Cast fails unless progressBar1's background in the layout is an AnimationDrawable.
		_animaition = (AnimationDrawable) progressBar1.getBackground();
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);

		// The request is asynchronous, so the click listener below is attached before any response
		// arrives.
		loadDataAddress();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long id) {
				// index is the row position, which matches addressList because the adapter wraps
				// that same list.
				setAddressDefult(addressList.get(index).hmid);
			}
		});
	}

	/**
	 * 我的缴费地址列表
	 */
	@SuppressLint("ResourceAsColor")
	private void loadDataAddress() {
		// MYPAYADDRESS has {memberID} replaced, and &t= plus the current milliseconds is appended
		// so every request URL is different.
		http.send(HttpRequest.HttpMethod.GET,
				Tmessage.MYPAYADDRESS.replace("{memberID}", userID) + "&t="
						+ System.currentTimeMillis(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadDataEnd();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// The body must be a JSON object with a "code" field; "000000" means
							// success, and any other code shows the error state and a toast.
							JSONObject obj = new JSONObject(arg0.result);
							String code = obj.getString("code");
							if ("000000".equals(code)) {
								addressList = new ArrayList<PaymentAddressEntry>();
								JSONArray array = obj.getJSONArray("datas");
								for (int i = 0; i < array.length(); i++) {
									JSONObject objm = array.getJSONObject(i);
									PaymentAddressEntry entry = new PaymentAddressEntry();
									// getString throws JSONException when one of these keys is
									// absent, so one incomplete entry sends the whole load into
									// the catch block; xqid and wyBranchcode use optString and
									// become "" when missing.
									entry.UnitNo = objm.getString("UnitNo");
									entry.builde = objm.getString("builde");
									entry.hmid = objm.getString("hmid");
									entry.houseNo = objm.getString("houseNo");
									entry.isDefault = objm
											.getString("isDefault");
									entry.nickName = objm.getString("nickName");
									entry.phone = objm.getString("phone");
									entry.wyName = objm.getString("wyName");
									entry.xhid = objm.getString("xhid");
									entry.xqName = objm.getString("xqName");
									entry.xqid = objm.optString("xqid");
									entry.wyBranchcode = objm.optString("wyBranchcode");
									addressList.add(entry);
								}
								// A new adapter is built on every load instead of updating the old
								// one.
								adapter = new AddressAdapter(addressList);
								listview.setAdapter(adapter);
								if (_animaition.isRunning()) {
									_animaition.stop();
								}
								// An empty "datas" array still counts as success: the panel is
								// hidden and the list is empty.
								loaddata.setVisibility(View.GONE);
							} else {
								loadDataEnd();
								Toast.makeText(MyPayAddressActivity.this,
										"获取地址数据失败!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Malformed JSON or missing keys end in the same error state as a
							// network failure.
							e.printStackTrace();
							loadDataEnd();
						}
					}
				});
	}

	/**
	 * 设置默认地址
	 */
	private void setAddressDefult(String ID) {
		// Both {memberID} and {hmid} are replaced, and a timestamp is appended as in
		// loadDataAddress.
		String req_path = Tmessage.PAYMENT_ADDRESS_SET_DEFAULT.replace(
				"{memberID}", userID).replace("{hmid}", ID)
				+ "&t=" + System.currentTimeMillis();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, req_path, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(MyPayAddressActivity.this, "设置失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The screen closes on any HTTP success; the response body is not read.
						finish();
					}
				});
	}

	/**
	 * Supplies one address_item row per entry of the list it was built with.
	 */
	private class AddressAdapter extends BaseAdapter {
		List<PaymentAddressEntry> sjList;

		public AddressAdapter(List<PaymentAddressEntry> sjList) {
			super();
			this.sjList = sjList;
		}

		@Override
		public int getCount() { // 总共几个项目
			return sjList.size();
		}

		@Override
		public PaymentAddressEntry getItem(int position) { // 每个项目显示的数据
			return sjList.get(position);
		}

		@Override
		public long getItemId(int position) { // 每个项目的ID
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PaymentAddressEntry entry = sjList.get(position);
			Log.v("索引值适配:====================", sjList.size() + "==========="
					+ position);
			// ViewHolder pattern: a new row is inflated and its three child views are cached in
			// its tag, and a recycled row reads them back from the tag.
			AddressHolder holder = null;
			if (convertView == null) {
				holder = new AddressHolder();
				convertView = LayoutInflater.from(MyPayAddressActivity.this)
						.inflate(R.layout.address_item, null);
				holder.headinfo = (TextView) convertView
						.findViewById(R.id.headinfo);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.img_edit = (ImageView) convertView
						.findViewById(R.id.img_edit);

				convertView.setTag(holder);
			} else {
				holder = (AddressHolder) convertView.getTag();
			}
			// 每次绑定当前行的数据, 复用的视图也指向正确的地址
			holder.img_edit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							toAddressAddAndEdit(entry);
						}
					});

			// Example: nickName "A", phone "1", wyName "W" gives "A    1 W", with four spaces
			// after the name and one before the last value.
			holder.headinfo.setText(entry.nickName + "  " + "  " + entry.phone
					+ " " + entry.wyName);
			// Example: xqName "X", builde "3", UnitNo "2", houseNo "101" gives "X   3楼/栋2单元101号".
			holder.address.setText(entry.xqName + "   " + entry.builde + "楼/栋"
					+ entry.UnitNo + "单元" + entry.houseNo + "号");
			// Only an exact "Y" colours the row dark green.
			if ("Y".equals(entry.isDefault)) {
				holder.headinfo.setTextColor(Color.parseColor("#006400"));
				holder.address.setTextColor(Color.parseColor("#006400"));
			}
			return convertView;
		}
	}

	class AddressHolder {
		public TextView headinfo, address;
		public ImageView img_edit;
	}
}
