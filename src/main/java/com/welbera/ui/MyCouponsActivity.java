/*
 * Fetches the signed-in member's coupons once, when the screen opens, and lists them. The request
 * callback parses each item into an entry in couponsList and tells the adapter. It then hides the
 * loading panel, or leaves a no-data or error message on it. The adapter reads the same list, so
 * new entries only show after notifyDataSetChanged.
 */
package com.welbera.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.MyCouponsEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券: the member's claimed coupons that are not used yet.
 */
public class MyCouponsActivity extends Activity {

	/**
	 * Filled only by the request callback and read by the adapter; it is never cleared because the
	 * screen loads only once.
	 */
	private final List<MyCouponsEntry> couponsList = new ArrayList<MyCouponsEntry>();
	private BaseAdapter adapter;
	private View loaddata;
	private ImageView progressBar1;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycoupons_layout);
		new SuperTitleBar(this).setTitle("我的优惠券");
		loaddata = findViewById(R.id.loaddata);
		// This view's background is an animation drawable, started next, which runs until the
		// spinner or its panel is hidden.
		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);
		((AnimationDrawable) progressBar1.getBackground()).start();
		adapter = new MyCouponsAdapter();
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		UserData user = AppSharePreferencesUtil.getUserInfo(this, true);
		// With no stored user there is no member id for the URL, so the screen closes before any
		// request is sent.
		if (user == null) {
			finish();
			return;
		}
		// Fills {memberId} and {useStatus} in the MYCOUPONS template and sets a 3000 ms connection
		// timeout. It appends the current time as t, so each request URL differs from the last.
		new HttpUtils(3000).send(HttpRequest.HttpMethod.GET, Tmessage.MYCOUPONS.replace("{memberId}", user.getUid() + "")
				.replace("{useStatus}", "0") + "&t=" + System.currentTimeMillis(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Every field is read with getString, so a missing key in any item throws and
					// ends in the error branch below.
					JSONArray array = new JSONObject(responseInfo.result).getJSONArray("datas");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						MyCouponsEntry entry = new MyCouponsEntry();
						entry.yhName = obj.getString("yhName");
						entry.businessName = obj.getString("businessName");
						entry.ysMoney = obj.getString("ysMoney");
						entry.startMoney = obj.getString("startMoney");
						entry.startTime = obj.getString("startTime");
						entry.endTime = obj.getString("endTime");
						entry.expiredDay = obj.getString("expiredDay");
						entry.isExpired = obj.getString("isExpired");
						entry.ysTypeName = obj.getString("ysTypeName");
						couponsList.add(entry);
					}
					adapter.notifyDataSetChanged();
					// An empty list keeps the loading panel, but stops the spinner and shows the
					// no-data text; otherwise the whole panel is hidden to reveal the list.
					if (couponsList.isEmpty()) {
						progressBar1.setVisibility(View.GONE);
						message.setText(R.string.load_data_nodata);
					} else {
						loaddata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A malformed reply gets the same error text as a failed request; null is
					// passed because there is no HttpException.
					onFailure(null, e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressBar1.setVisibility(View.GONE);
				message.setText(R.string.load_data_error);
			}
		});
	}

	/**
	 * Adapter over couponsList; a row's position doubles as its id.
	 */
	private class MyCouponsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return couponsList.size();
		}

		@Override
		public MyCouponsEntry getItem(int position) {
			return couponsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so every text below is set on each call, overwriting the previous
			// coupon's values.
			if (view == null) {
				view = LayoutInflater.from(MyCouponsActivity.this).inflate(R.layout.coupons_information_item, null);
			}
			// Example: isExpired "Y" shows 已过期; any other value with expiredDay "3" shows 还剩3天,
			// and startMoney "50" shows 满50可用.
			MyCouponsEntry entry = getItem(position);
			((TextView) view.findViewById(R.id.coupons_info_type)).setText(entry.ysTypeName);
			((TextView) view.findViewById(R.id.coupons_info_money)).setText(entry.ysMoney);
			((TextView) view.findViewById(R.id.coupons_info_)).setText(entry.yhName);
			((TextView) view.findViewById(R.id.coupons_info_endtime)).setText(entry.startTime + "--" + entry.endTime);
			((TextView) view.findViewById(R.id.coupons_info_redcolor))
					.setText("Y".equals(entry.isExpired) ? "已过期" : "还剩" + entry.expiredDay + "天");
			((TextView) view.findViewById(R.id.coupons_info_shopname)).setText(entry.businessName);
			((TextView) view.findViewById(R.id.coupons_info_tiaojian)).setText("满" + entry.startMoney + "可用");
			return view;
		}
	}
}
