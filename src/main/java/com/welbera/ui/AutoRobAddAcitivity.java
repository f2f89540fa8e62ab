/*
 * Collects a start place and a destination for a rule, then asks the server to add it. Tapping
 * either place field first hands a picker activity, through its static fields, the EditText to
 * fill and the TextView to receive the picked id, then starts it; the picker writes those views
 * itself. The add button reads both ids from those TextViews and sends them with the stored member
 * id as a GET request.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welbera.entry.HurryToRobEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单哥
 * 
 *
 */
public class AutoRobAddAcitivity extends Activity implements View.OnClickListener {
	private SystemInfo sytemInfo;
	@ViewInject(R.id.auto_address_addbutton)
	private Button mAddButton;
	@ViewInject(R.id.auto_add_did)
	private TextView mDid;
	@ViewInject(R.id.auto_add_xqid)
	private TextView mXqId;
	@ViewInject(R.id.auto_add_fromPlace)
	private EditText mFromPlace;
	@ViewInject(R.id.auto_add_toPlace)
	private EditText mToPlace;
	/**
	 * Left empty when no stored user is found, so the request is then built with an empty
	 * memberId.
	 */
	private String memberId = "";
	private String xqid;
	private String did;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_address_layout);
		sytemInfo = (SystemInfo) getApplication();
		SuperTitleBar titleBar = new SuperTitleBar(AutoRobAddAcitivity.this);
		titleBar.setTitle("添加小区");
		// Injection has to run after setContentView so the annotated views exist; the listener
		// calls below would fail on null fields without it.
		ViewUtils.inject(this);
		UserData user = AppSharePreferencesUtil.getUserInfo(AutoRobAddAcitivity.this, false);
		if (user != null) {
			memberId = user.getUid()+"";
		}
		mFromPlace.setOnClickListener(this);
		mToPlace.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auto_add_fromPlace:
			Intent intent = new Intent(AutoRobAddAcitivity.this,AutoFromPlaceActivity.class);
			// These statics must be set before the picker starts, because its item click writes
			// the picked address into placeText and the place id into send_DID.
			AutoFromPlaceActivity.placeText = mFromPlace;
			AutoFromPlaceActivity.send_DID = mDid;
			startActivity(intent);
			break;
		case R.id.auto_add_toPlace:
			Intent toIntent = new Intent(AutoRobAddAcitivity.this,AutoToPlaceActivity.class);
			AutoToPlaceActivity.placeText = mToPlace;
			AutoToPlaceActivity.send_xqId = mXqId;
			startActivity(toIntent);
			break;
		case R.id.auto_address_addbutton:
			// Ids are read at tap time, so they are whatever the pickers last wrote; if a picker
			// was never used they keep the layout's initial text.
			did = mDid.getText().toString();
			xqid = mXqId.getText().toString();
			// The screen closes once the server has added the rule; an empty field or a failed
			// request keeps it open with the input.
			submitRule();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否为空并提交
	 */
	private void submitRule() {
		// Only the two visible place fields are checked; the id TextViews are sent as they are.
		if (EmptyUtil.isEmpty(mFromPlace)) {
			Toast.makeText(AutoRobAddAcitivity.this, "出发地不能为空！", Toast.LENGTH_SHORT).show();
		} else if (EmptyUtil.isEmpty(mToPlace)) {
			Toast.makeText(AutoRobAddAcitivity.this, "目的地不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			// 3000 is given to HttpUtils as its timeout.
			HttpUtils http = new HttpUtils(3000);
			// String.replace swaps every occurrence of each token, e.g. memberId "12", xqid "5"
			// and did "7" fill {memberId}, {xqid} and {did} in the request URL.
			http.send(HttpRequest.HttpMethod.GET,
					Tmessage.AUTO_ROB_ADD.replace("{memberId}",memberId).replace("{xqid}", xqid).replace("{did}", did),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// The entry is filled but not kept; only the code decides what
								// happens.
								HurryToRobEntry hurryToRob = new HurryToRobEntry();
								JSONObject object = new JSONObject(
										responseInfo.result);
								// If code or message is missing, getString throws, the catch only
								// prints it, and the screen stays open with no toast.
								String code = object.getString("code");
								String message = object.getString("message");
								hurryToRob.setCode(code);
								hurryToRob.setMessage(message);
								// "000000" marks success and closes the screen; any other code
								// shows the server's message as a toast.
								if (!code.equals("000000")) {
									Toast.makeText(
											AutoRobAddAcitivity.this,
											object.getString("message"),
											Toast.LENGTH_SHORT).show();
								} else {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network or HTTP failures show a generic toast and leave the input in
							// place for another try.
							Toast.makeText(AutoRobAddAcitivity.this, "添加失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
