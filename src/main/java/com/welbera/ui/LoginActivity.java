/*
 * Shows the login form, prefilled from stored user data, and posts the member code plus an MD5
 * digest of the password to the login URL. When the reply has statu 1, it builds a UserData for
 * each entry in the info array and saves it with the typed credentials and the remember checkbox
 * state. It then reports the device ID against the username and closes. userNameValue and
 * passwordValue are captured at submit and read again by parseJson when the reply arrives, so the
 * saved credentials are the ones that were sent.
 */
package com.welbera.ui;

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
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.MD5Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	
	private EditText  edit_name,edit_pwd;
	private Button loginButton;
	private CheckBox mSavePwd;
	/**
	 * Set from the form on each submit and read later in parseJson; only another submit changes
	 * them in between.
	 */
	private String userNameValue;
	private String passwordValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mSavePwd = (CheckBox)findViewById(R.id.save_password);
        initView();
        // When stored data is returned, the form starts with the saved name, password and remember
        // state; a null result leaves the fields as inflated.
        UserData user = AppSharePreferencesUtil.getUserInfo(this,false);
        if(user != null){
        	edit_name.setText(user.getUsername());
        	edit_pwd.setText(user.getPassword());
        	mSavePwd.setChecked(user.isRemember());
        }
    }
    /**
     * Wires every clickable view to this activity's onClick, which dispatches on view ID; the
     * right title image is made visible and shown as the register icon.
     */
    private void initView(){
    	ImageView image = (ImageView) findViewById(R.id.gouback);
    	image.setOnClickListener(this);
    	((TextView) findViewById(R.id.toptitle)).setText("登录");
    	
    	loginButton = (Button) findViewById(R.id.btn_submit);
    	loginButton.setOnClickListener(this);
    	
    	edit_name = (EditText) findViewById(R.id.edit_name);
    	edit_pwd = (EditText) findViewById(R.id.edit_pwd);
    	
    	TextView forget_pwd = (TextView) findViewById(R.id.forget_pwd);
    	forget_pwd.setOnClickListener(this);
    	
    	ImageView btn_img_right = (ImageView) findViewById(R.id.btn_img_right);
    	btn_img_right.setVisibility(View.VISIBLE);
    	btn_img_right.setOnClickListener(this);
    	btn_img_right.setImageResource(R.drawable.regist);
    	
    }
    
    /**
     * Checks the name first, then the password, and toasts the first empty one; the request is
     * only sent when both are non-empty.
     */
    private void loginSubmit(){
    	userNameValue = edit_name.getText().toString();
    	passwordValue = edit_pwd.getText().toString();
    	if(EmptyUtil.isEmpty(userNameValue)){
    		Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
    	}else if(EmptyUtil.isEmpty(passwordValue)){
    		Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
    	}else{
			// 3000 is passed as the connection timeout in milliseconds.
			HttpUtils http = new HttpUtils(3000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("MemberCode", userNameValue);
			// Only the MD5 digest goes in the body; the plain text stays in passwordValue, which
			// parseJson stores.
			params.addBodyParameter("Password", MD5Utils.getMD5(passwordValue));
			http.send(HttpRequest.HttpMethod.POST, Tmessage.LOGIN_URL, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(LoginActivity.this, "登录失败，请稍后！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Shows transfer progress on the button, for example 512/2048;
							// onSuccess restores the label.
							loginButton.setText("正在登录"+current+"/"+total);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							parseJson(responseInfo.result);
							
							// Runs after parseJson in every case, because parseJson catches its
							// own JSONException.
							loginButton.setText("登  录");
						}
					});
    	}
    }
    
    //提交登录成功手机信息给后台
    private void messageToData(){
    	// The association request is only sent when a device ID has been stored; otherwise nothing
    	// happens.
    	final String deviceId = AppSharePreferencesUtil.getDeviceID(this);
    	if(!EmptyUtil.isEmpty(deviceId)){
    		HttpUtils http = new HttpUtils(3000);
			// Fills the {username} and {deviceID} placeholders of the URL template, reading the
			// username from the field again rather than from userNameValue.
			http.send(HttpRequest.HttpMethod.GET,Tmessage.MESSAGE_USER.replace("{username}", edit_name.getText().toString()).replace("{deviceID}", deviceId),
					new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("LoginActivity", "设备ID与用户名关联失败");
				}
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("LoginActivity", "设备ID与用户名关联成功"+"deviceId="+deviceId+"=====username="+edit_name.getText().toString());
				}
			});
    	}
    }
    
	/**
	 * A missing key or wrong type throws JSONException, which is printed and otherwise ignored, so
	 * the activity stays open with no message shown.
	 */
	private void parseJson(String strResult){
        try {
			JSONObject object = new JSONObject(strResult);
			String message = object.getString("message");
			int statu = object.getInt("statu");
			// statu 1 means success; any other value toasts the server's message text.
			if(statu ==1 ){
				JSONArray infoArray = object.getJSONArray("info");
				// Read once from the top level and copied into every saved entry.
				boolean is_kudiyuan = object.getBoolean("is_kudiyuan");
				for (int i = 0; i < infoArray.length(); i++) {
					UserData user = new UserData();
					JSONObject infoObj = infoArray.getJSONObject(i);
					int userid = infoObj.getInt("userid");
					boolean userType = infoObj.getBoolean("userType");
					user.setUid(userid);
					user.setUserType(userType);
					user.setKudiyuan(is_kudiyuan);
					user.setUsername(userNameValue);
					user.setPassword(passwordValue);
					user.setRemember(mSavePwd.isChecked());
					// Saved once per element of info, each with the same typed name, password and
					// remember flag but its own userid and userType.
					AppSharePreferencesUtil.saveUserInfo(this, user);
				}
				// Starts after the user data is saved and before finish; its callbacks only log,
				// so closing does not wait for it.
				messageToData();
				Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }   
    
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's ID: submit, back, the register image and the
		// forget-password text.
		switch(v.getId()){
		case R.id.btn_submit://登陆
			loginSubmit();
			break;
		case R.id.gouback://返回
			finish();
			break;
		case R.id.btn_img_right://注册
			Intent intent = new Intent(this,RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.forget_pwd://忘记密码
			Intent intent2 = new Intent(this,ForgetPwdActivity.class);
			startActivity(intent2);
			break;
		}
	}
	
}
