/*
 * Merchant login: it pre-fills saved manager credentials, checks that neither field is empty, and
 * POSTs the user name, the MD5 of the password and the stored member id to
 * Tmessage.SHANGJIA_LOGIN. The response code "000000" saves a UserManagerData record and opens
 * ManagerMainActivity. Any other code shows the server's message. messageToData links the stored
 * device ID to the typed user name through a separate GET.
 */
package com.welbera.ui.shangjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.UserData;
import com.welbera.entry.UserManagerData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家登陆
 * */
public class ManagerLoginActivity extends Activity implements View.OnClickListener {
	// 上次登陆输入的密码
	private String passwordValue, userNameValue;
	private EditText edit_pwd, edit_name;
	// 输入密码框中  记住密码的选择框
	private CheckBox mSavePwd;
	private Button login_text;
	/**
	 * Stays "" when no regular user is stored, and is sent as-is in that case.
	 */
	private String memberId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_login);
		// initView must run before the manager block below, because it assigns edit_name and
		// edit_pwd.
		mSavePwd = (CheckBox)findViewById(R.id.save_password);
		initView();
		
		UserManagerData manager = AppSharePreferencesUtil.getManagerInfo(this,false);
		UserData user = AppSharePreferencesUtil.getUserInfo(this, false);
		if(user!=null){
			memberId = user.getUid()+"";
		}
		// Both fields are filled whenever a manager record exists; isRemember only sets the
		// checkbox.
		if(manager!=null){
			edit_name.setText(manager.getUsername());
			edit_pwd.setText(manager.getPassword());
			mSavePwd.setChecked(manager.isRemember());
		}
		
	}
	
	private void initView(){
		ImageView image = (ImageView)findViewById(R.id.gouback);
		image.setOnClickListener(this);
		TextView toptitle = (TextView)findViewById(R.id.toptitle);
		toptitle.setText("商家登录");
		login_text = (Button)findViewById(R.id.btn_submit);
		login_text.setOnClickListener(this);
		edit_name = (EditText)findViewById(R.id.edit_name);
		edit_pwd = (EditText)findViewById(R.id.edit_pwd);
		TextView forget_pwd = (TextView)findViewById(R.id.forget_pwd);
		forget_pwd.setOnClickListener(this);
	}
	
	private void loginSubmit(){
		userNameValue = edit_name.getText().toString();
		passwordValue = edit_pwd.getText().toString();
		if (EmptyUtil.isEmpty(userNameValue)) {
			Toast.makeText(ManagerLoginActivity.this, "用户名不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (EmptyUtil.isEmpty(passwordValue)) {
			Toast.makeText(ManagerLoginActivity.this, "密码不能为空！",
					Toast.LENGTH_SHORT).show();
		}else{
			// xUtils HttpUtils with a 3000 ms connection timeout.
			HttpUtils http = new HttpUtils(3000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userName", userNameValue);
			// Only the MD5 hash is sent, while parseJson saves the plain text in passwordValue.
			params.addBodyParameter("password", MD5Utils.getMD5(passwordValue));
			params.addBodyParameter("memberId", memberId);
			http.send(HttpRequest.HttpMethod.POST, Tmessage.SHANGJIA_LOGIN, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ManagerLoginActivity.this, "登录失败，请稍后！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Shows byte progress such as "正在登录512/1024".
							login_text.setText("正在登录"+current+"/"+total);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The label is reset after parsing, whatever the result.
							parseJson(arg0.result);
							login_text.setText("登  录");
						}

					});

		}
	}
	
	/**
	 * Fills the {username} and {deviceID} placeholders in Tmessage.MESSAGE_USER and sends a GET.
	 * Nothing is sent when no device ID is stored, and the outcome is only logged.
	 */
	private void messageToData(){
		String deviceId = AppSharePreferencesUtil.getDeviceID(this);
		if (!EmptyUtil.isEmpty(deviceId)) {
			// 向服务器端发出通知，用户跟设备ID进行关联
			HttpUtils httpUtils = new HttpUtils(3000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					Tmessage.MESSAGE_USER
							.replace("{username}", edit_name.getText().toString())
							.replace("{deviceID}", deviceId),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(
								com.lidroid.xutils.exception.HttpException arg0,
								String arg1) {
							Log.e("LoginActivity", "设备ID与用户名关联失败");

						}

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
						public void onSuccess(
								ResponseInfo<String> arg0) {
							Log.e("LoginActivity", "设备ID与用户名关联成功deviceId="
									+ deviceId + "=====username="
									+ edit_name.getText().toString());
						}
					});
		}
	}
	/**
	 * Every field is read with getString or getInt, which throw when a key is missing. A reply
	 * lacking did, message or userName ends in the catch with no toast, even when the code is a
	 * failure.
	 */
	private void parseJson(String strResult){
		try {
			JSONObject object = new JSONObject(strResult);
			String code = object.getString("code");
			int did = object.getInt("did");
			String message = object.getString("message");
			String userName = object.getString("userName");
			if (code.equals("000000")) {
				UserManagerData user = new  UserManagerData();
				// The server's did becomes the manager uid, together with the values typed at
				// submit time.
				user.setUid(did);
				user.setUsername(userNameValue);
				user.setPassword(passwordValue);
				// Saves the checkbox state at submit time, which is what onCreate shows on the
				// next visit.
				user.setRemember(mSavePwd.isChecked());
				AppSharePreferencesUtil.saveUserManager(this, user);
				Toast.makeText(ManagerLoginActivity.this, "登陆成功",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ManagerLoginActivity.this,
						ManagerMainActivity.class);
				startActivity(intent);
				// Finishing means back from the merchant console does not return to this login
				// screen.
				finish();
			} else {
				Toast.makeText(ManagerLoginActivity.this, message,Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gouback:
			finish();
			break;
		// Intentionally no action for this view yet.
		case R.id.forget_pwd:
			
			break;
		case R.id.btn_submit:
			loginSubmit();
			break;
		}
	}
}
