/*
 * Password-recovery screen that checks a captcha drawn on the device before asking the server to
 * handle a phone number. initView draws a captcha bitmap through the CreateCode singleton and
 * keeps its text in realCode. The refresh icon and every wrong entry redraw the image and reread
 * the text together. nextSubmit checks that both fields are filled and compares the codes, then
 * lookPassword sends a GET to Tmessage.FORGET_PASSWORD with the number filled in and shows the
 * server's message as a toast.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.custom.CreateCode;
import com.welbera.system.Tmessage;
import com.welbera.util.EmptyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 * 
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private EditText edit_name;
	private Button btn_submit;

	private ImageView iv_showCode;//验证码图片，随机生成
	private ImageView iv_refreshCode;//刷新验证码图片
	/**
	 * Always set right after CreateCode draws a new bitmap, so it tracks the image currently on
	 * screen.
	 */
	private String realCode;
	private EditText edit_yzm;//验证码
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fogetpassword);
		initView();
	}

	private void initView() {
		ImageView image = (ImageView) findViewById(R.id.gouback);
		image.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);//手机号码
		edit_yzm = (EditText) findViewById(R.id.edit_yzm);//验证码 
		
		TextView title = (TextView) findViewById(R.id.toptitle);
		title.setText("找回密码");
		
		iv_showCode =  (ImageView) findViewById(R.id.iv_showCode);
		iv_refreshCode = (ImageView) findViewById(R.id.iv_refreshCode);
		// The same pair appears at each refresh point: createBitmap first, then getCode.
		iv_showCode.setImageBitmap(CreateCode.getInstance().createBitmap());
		realCode = CreateCode.getInstance().getCode();

		iv_showCode.setOnClickListener(this);
		iv_refreshCode.setOnClickListener(this);
	}

	private void nextSubmit() {
		String name = edit_name.getText().toString();
		String yzm = edit_yzm.getText().toString();
		if (EmptyUtil.isEmpty(name)) {
			Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
		} else if(EmptyUtil.isEmpty(yzm)){
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
		}else {
			// The comparison is exact and case-sensitive: typing "ab12" against a stored "AB12"
			// fails.
			String typedCode = edit_yzm.getText().toString();
			if (typedCode.equals(realCode)) {//验证码验证
				lookPassword(name);
			}else{
				Toast.makeText(this, "验证码错误，请重新输入！", Toast.LENGTH_SHORT).show();
				// After a mismatch a new captcha replaces the old one, so the next attempt must
				// match the new image.
				iv_showCode.setImageBitmap(CreateCode.getInstance().createBitmap());
				realCode = CreateCode.getInstance().getCode();
			}
		}
	}

	private void lookPassword(String telephone) {//拼接URL和传递数据
		// The argument is the xUtils connection timeout in milliseconds.
		HttpUtils http = new HttpUtils(3000);
		// The "{phone}" placeholder is replaced with the typed text exactly as entered.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.FORGET_PASSWORD
				.replace("{phone}", telephone), new RequestCallBack<String>() {

			// On failure the user sees nothing.
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject jo;
				try {
					jo = new JSONObject(arg0.result);
					// The value is discarded, but a response with no "code" key throws here, and
					// then no message is shown.
					jo.getString("code");
					String message = jo.getString("message");//返回信息
					Toast.makeText(ForgetPwdActivity.this, message,
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit://下一步
			nextSubmit();
			break;
		// Redraws the image and rereads the text, as in initView.
		case R.id.iv_refreshCode://刷新验证码
			iv_showCode.setImageBitmap(CreateCode.getInstance().createBitmap());
			realCode = CreateCode.getInstance().getCode();
			break;
		case R.id.gouback:
			finish();
			break;

		default:
			break;
		}

	}

}
