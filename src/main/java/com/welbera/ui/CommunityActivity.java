/*
 * Lists nearby communities where orders can be grabbed, requested with the device location and the
 * member id. onCreate reads the member id and requests the list; each success builds a new list
 * and a new CommunityAdapter that is given mHandler. Sending what 1000 to that handler runs the
 * request again, and the location is read from the application object.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.CommunityDatasEntry;
import com.welbera.entry.CommunityEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.widget.CommunityAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区抢单
 * 
 *
 */
public class CommunityActivity extends Activity {
	private ListView mListView;
	/**
	 * Replaced by a new adapter after each successful load.
	 */
	public CommunityAdapter mAdapter;
	public List<CommunityDatasEntry> list;
	private ImageView mBackImage;
	private SystemInfo sytemInfo;
	/**
	 * Empty when no stored user is found, so the request then carries an empty memberId.
	 */
	private String memberId = "";
	/**
	 * 收到 1000 时刷新小区列表
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				showCommunityData();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_qiangdan_layout);
		SuperTitleBar titleBar = new SuperTitleBar(CommunityActivity.this);
		titleBar.setTitle("小区抢单");
		sytemInfo = (SystemInfo) getApplication();
		mListView = (ListView) findViewById(R.id.community_qiangdan_lv);
		UserData user = AppSharePreferencesUtil
				.getUserInfo(CommunityActivity.this, false);
		if (user != null) {
			memberId = user.getUid()+"";
		}
		// sytemInfo must already be set here, since the URL reads its location.
		showCommunityData();
		mBackImage = (ImageView) findViewById(R.id.gouback);
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取小区列表信息
	 */
	private void showCommunityData() {
		if (NetWorkUtil.isNetworkConnected(CommunityActivity.this)) {
			HttpUtils http = new HttpUtils(3000);
			// The location is written as longitude then latitude, e.g. 120.1 and 30.2 give
			// "120.1,30.2"; the &t= timestamp means no two refreshes send the same URL.
			http.send(HttpRequest.HttpMethod.GET,
					Tmessage.COMMUNOTY_LIST
							.replace(
									"{location}",
									sytemInfo.location.getLongitude() + ","
											+ sytemInfo.location.getLatitude())
							.replace("{memberId}", memberId)+"&t="+System.currentTimeMillis(),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								CommunityEntry com = new CommunityEntry();
								list = new ArrayList<CommunityDatasEntry>();
								JSONObject object = new JSONObject(
										responseInfo.result);
								String code = object.getString("code");
								String message = object.getString("message");
								com.setCode(code);
								com.setMessage(message);
								// A non-success code only shows the message; parsing goes on, so a
								// datas array in the same reply is still shown.
								if(!code.equals("000000")){
									Toast.makeText(CommunityActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
								}
								JSONArray infoArray = object
										.getJSONArray("datas");
								for (int i = 0; i < infoArray.length(); i++) {
									CommunityDatasEntry datas = new CommunityDatasEntry();
									JSONObject infoObj = infoArray
											.getJSONObject(i);
									// getInt throws if sqStatus is missing or not numeric; the
									// catch then leaves the previous adapter in place.
									int sqStatus = infoObj.getInt("sqStatus");
									String sqStatusName = infoObj
											.getString("sqStatusName");
									String xqAddress = infoObj
											.getString("xqAddress");
									String xqid = infoObj
											.getString("xqid");
									String xqname = infoObj
											.getString("xqname");
									datas.setSqStatus(sqStatus);
									datas.setSqStatusName(sqStatusName);
									datas.setXqAddress(xqAddress);
									datas.setXqid(xqid);
									datas.setXqname(xqname);
									list.add(datas);
								}
								com.setListDatas(list);
								// Passing mHandler gives the adapter the handler whose 1000
								// message reloads this list.
								mAdapter = new CommunityAdapter(
										CommunityActivity.this, list,mHandler);
								mListView.setAdapter(mAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
