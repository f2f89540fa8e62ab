/*
 * Shows the common phone numbers of the stored community. onCreate reads the stored community,
 * takes its xqid, and requests the phone list; on success each JSON row becomes a
 * CommonNumberDatas in mList, which backs a CommonNumberAdapter set on the list view. With no
 * network, a failed request or a parse error, the list stays as it was and no message is shown.
 */
package com.welbera.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.CommonNumberDatas;
import com.welbera.entry.CommonNumberEntry;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.widget.CommonNumberAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用电话
 * 
 * 
 */
public class CommonNumberActivity extends Activity {
	private ListView mListView;
	private List<CommonNumberDatas> mList;
	private CommonNumberAdapter adapter;
	/**
	 * Set from the stored community before the request; it fills the {xqid} placeholder in the
	 * URL.
	 */
	private String xqid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_question_layout);
		SuperTitleBar titleBar = new SuperTitleBar(CommonNumberActivity.this);
		titleBar.setTitle("常用电话");
		mListView = (ListView) findViewById(R.id.repair_question_listview);
		// 选择状态为透明
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		XiaoQuEntry xiaoqu = AppSharePreferencesUtil
				.getXQCity(CommonNumberActivity.this);
		// Has to be set before showCommonPhoneData runs, since the URL is built from it.
		xqid = xiaoqu.xqid;
		showCommonPhoneData();
	}

	/**
	 * 请求常用电话列表接口
	 */
	private void showCommonPhoneData() {
		if (NetWorkUtil.isNetworkConnected(CommonNumberActivity.this)) {
			HttpUtils http = new HttpUtils(3000);
			http.send(HttpRequest.HttpMethod.GET, Tmessage.DAIL_PHONE
					.replace("{xqid}", xqid), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						CommonNumberEntry common = new CommonNumberEntry();
						// A new list is created on each success, so a repeated request replaces
						// the rows rather than appending.
						mList = new ArrayList<CommonNumberDatas>();
						JSONObject object = new JSONObject(
								responseInfo.result);
						String message = object.getString("message");
						// This response is read for success rather than code, and neither it nor
						// message is checked; the rows are shown whatever their value.
						String success = object.getString("success");
						common.setMessage(message);
						common.setSuccess(success);
						JSONArray infoArray = object
								.getJSONArray("datas");
						for (int i = 0; i < infoArray.length(); i++) {
							CommonNumberDatas datas = new CommonNumberDatas();
							JSONObject infoObj = infoArray
									.getJSONObject(i);
							String phone = infoObj.getString("phone");
							String phoneID = infoObj.getString("phoneID");
							String phoneName = infoObj.getString("phoneName");
							datas.setPhone(phone);
							datas.setPhoneID(phoneID);
							datas.setPhoneName(phoneName);
							mList.add(datas);
						}
						// The entry is filled but not kept; only mList reaches the adapter.
						common.setDetailDatas(mList);
						adapter = new CommonNumberAdapter(
								CommonNumberActivity.this, mList);
						mListView.setAdapter(adapter);
					} catch (JSONException e) {
						// A missing field in any row ends parsing here, leaving the list view
						// unchanged.
						e.printStackTrace();
					}
				}
			});
		}
	}
}
