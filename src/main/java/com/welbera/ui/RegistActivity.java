/*
 * Registers a user with a phone number, a password and an SMS code. initView draws a four-digit
 * code once per screen. getCheckNumber sends the typed phone and that code to the code endpoint
 * and starts a countdown on the code button, unless the server replies that the phone is already
 * registered. registSubmit requires all three fields and a typed code equal to the drawn one. It
 * then posts the phone, the MD5 of the password and the code; on code 000000 it opens the login
 * screen and closes itself.
 */
package com.welbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.welbera.custom.CountDownButtonHelper;
import com.welbera.repair.engine.netUtils;
import com.welbera.repair.uitls.Utils;
import com.welbera.system.Tmessage;
import com.welbera.util.EmptyUtil;
import com.welbera.util.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 用户注册界面
 */
public class RegistActivity  extends Activity implements View.OnClickListener  {
	
	private EditText edit_name;
	private EditText edit_pwd;
	private EditText yanzhema;
	private Button btn_submit,btn_requireCode;// 提交按钮,验证码按钮
	private netUtils neting; 
	private TextView userProtocol;//用户协议
	private String phone = "";//手机号
	/**
	 * Drawn once per screen, so every code request sends the same value and submission is checked
	 * against it.
	 */
	private long checkNo;
	private SystemInfo syteInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.regist);
		
		syteInfo = (SystemInfo) getApplication();		
		neting = new netUtils();
		btn_requireCode = (Button)findViewById(R.id.require_code);
		btn_requireCode.setOnClickListener(this);
		
		initView();
	}
	
	private void initView() {
		ImageView image = (ImageView) findViewById(R.id.gouback);
		image.setOnClickListener(this);
		yanzhema = (EditText) findViewById(R.id.yanzhema); 
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		userProtocol = (TextView) findViewById(R.id.textxieyi);
		userProtocol.setOnClickListener(this);
		// 四位验证码 1000-9999
		checkNo = new SecureRandom().nextInt(9000) + 1000;
		TextView toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("注册");
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit: registSubmit(); break;
			case R.id.gouback: finish();break;
			case R.id.require_code:
				// The phone is trimmed and stored before the request, so getCheckNumber uses the
				// value present at tap time.
				phone = edit_name.getText().toString().trim();
				// Only the length is checked; any 11-character text passes.
				if(phone.length() == 11){
					getCheckNumber();
				}else{
					Utils.showToast("请输出正确的手机号码", Toast.LENGTH_SHORT);
				}
			 	break;
			case R.id.textxieyi:  
				Intent intent = new Intent(RegistActivity.this,UserProtocolActivity.class);
				startActivity(intent);
			 	break;
		}
	}
	
	 /**用户注册接口*/
	 private void registSubmit() {
		
		String name = edit_name.getText().toString();// 用户名
		String pwd = edit_pwd.getText().toString();// 密码
		String registerCode = yanzhema.getText().toString();
		
		//判断手机号/密码/验证码是否为空
		if (EmptyUtil.isEmpty(name)) {
			Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}else if (EmptyUtil.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}else if(EmptyUtil.isEmpty(registerCode)){
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return;
		}else if(!registerCode.equals(String.valueOf(checkNo))){
			Toast.makeText(this, "请检查验证码是否一致", Toast.LENGTH_SHORT).show();
			return;
		}else{
			
		HttpUtils http = new HttpUtils(3000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", name);
		// The password goes out only as the MD5 of the typed text.
		params.addBodyParameter("password", MD5Utils.getMD5(pwd));
		params.addBodyParameter("registerCode", registerCode);

		http.send(HttpRequest.HttpMethod.POST, Tmessage.REGIST_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(RegistActivity.this, "注册失败，请稍后！",
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// The label shows transfer progress, e.g. 512 of 1024 as "正在注册512/1024"; a
				// non-success reply restores "注  册".
				btn_submit.setText("正在注册" + current + "/" + total);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject object = new JSONObject();
				try {
					// An unparsable body leaves the empty object, so optString("code") returns ""
					// and the failure branch runs with the default message.
					object = new JSONObject(response.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any code other than 000000 counts as failure; the server's message is shown if
				// present, otherwise the default text.
				if (!"000000".equals(object.optString("code"))) {
					btn_submit.setText("注  册");
					Toast.makeText(RegistActivity.this, object.optString("message", "注册失败，请稍后！"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(RegistActivity.this, "注册成功，请登录！",
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent(RegistActivity.this,
						LoginActivity.class);
				RegistActivity.this.startActivity(i);
				RegistActivity.this.finish();
			}
		});
		
		}
	 }
	
	 @SuppressLint("ResourceAsColor") 
	 private void getCheckNumber(){
		 
		// This local text form shadows the numeric field of the same name.
		String checkNo = String.valueOf(this.checkNo).trim();
		HttpUtils http = new HttpUtils(3000);
		String url = "";
		url = Tmessage.REGIST_CODE;
		// The typed phone and the local code fill the REGIST_CODE placeholders.
		url = url.replace("{phoneCode}", phone);
		url = url.replace("{securityCode}", checkNo);
		
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			// A failed request gives no feedback and leaves the button clickable.
			@Override
			public void onFailure(HttpException error, String msg) {}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				// The whole body is compared with "reg"; any other body is treated as a sent code.
				if(result.equals("reg")){
					Toast.makeText(RegistActivity.this, "该手机号已注册，请登录！", Toast.LENGTH_SHORT).show();
				}else{	
					// The helper's finish listener makes the button clickable again; until then
					// the button is disabled and greyed, so the code cannot be requested twice.
					CountDownButtonHelper helper = new CountDownButtonHelper(btn_requireCode,"正在发送验证码，请注意接收！", 120, 1);
					helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
						
						@SuppressLint("ResourceAsColor")
						@Override
						public void finish() {
							btn_requireCode.setClickable(true);
							btn_requireCode.setBackgroundColor(R.color.mTheme);
						}
					});
					helper.start();
					btn_requireCode.setClickable(false);
					btn_requireCode.setBackgroundColor(R.color.button_grey);
				}
			}
			
		});
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
