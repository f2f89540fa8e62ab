/*
 * Collects feedback text and a contact from the user and sends both to the server in a GET
 * request. onCreate reads the member id from stored user info, wires the submit button and toggles
 * the soft keyboard. submitFeedBack validates and encodes the two fields and fills the URL
 * template. It then shows a blocking progress dialog until the callback dismisses it. On success
 * both fields are cleared, so a second tap does not resend the same text.
 */
package com.welbera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyFeedBackActivity extends Activity{
	
	private ProgressDialog mProgDialog = null;
	private EditText mContactEdit = null;
	private EditText mContentEdit = null;
	private Button mSubmitBtn = null;
	/**
	 * Kept as the member id when no stored user is found.
	 */
	private String memberId = "123";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_feedback_layout);
		
		new SuperTitleBar(MyFeedBackActivity.this).setTitle("意见反馈");
		
		UserData user = AppSharePreferencesUtil.getUserInfo(MyFeedBackActivity.this, false);
		if (user != null) {
			memberId = user.getUid() + "";
		}
		initView();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it comes up for the content field focused in initView.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void initView() {
		
		mContactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		mContentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		mContentEdit.requestFocus();
		
		mProgDialog = new ProgressDialog(MyFeedBackActivity.this);
		mProgDialog.setMessage(getString(R.string.waiting));
		// Not cancelable, so the user cannot dismiss it; only onFailure or onSuccess closes it.
		mProgDialog.setCancelable(false);
		
		mSubmitBtn = (Button) findViewById(R.id.submit_button);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitFeedBack();
			}
		});
		
	}
	
	/**
	 * 反馈服务端
	 */
	private void submitFeedBack() {
		
		String feed_content = mContentEdit.getText().toString().trim();
		String feed_contact = mContactEdit.getText().toString().trim();
		try {
			// Each field is URL-encoded twice, e.g. "a b" becomes "a+b" and then "a%2Bb".
			feed_content = URLEncoder.encode(feed_content, "utf-8");
			feed_content = URLEncoder.encode(feed_content, "utf-8");
			feed_contact = URLEncoder.encode(feed_contact, "utf-8");
			feed_contact = URLEncoder.encode(feed_contact, "utf-8");
		
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		// Encoding maps an empty string to an empty string, so these checks still reject blank or
		// whitespace-only input; content is checked before contact.
		if (feed_content.equals("")) {
			Toast.makeText(MyFeedBackActivity.this ,R.string.feedback_content_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if (feed_contact.equals("")) {
			Toast.makeText(MyFeedBackActivity.this, R.string.feedback_contact_hint, Toast.LENGTH_SHORT).show();
			return;
		}

		// The client is built with a 3000 ms connection timeout.
		HttpUtils http = new HttpUtils(3000);
		// Fills the {memberId}, {feed_content} and {feed_contact} placeholders of the template
		// with the encoded values.
		http.send(HttpRequest.HttpMethod.GET,
				Tmessage.MYFEEDBACK_URL.replace("{memberId}", memberId).replace("{feed_content}", feed_content).replace("{feed_contact}", feed_contact), 
                new RequestCallBack<String>() {
			
			
			@Override
		    public void onStart() {
		        super.onStart();
		        mProgDialog.show();
		    }
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (mProgDialog != null){
					mProgDialog.dismiss();
				}
				Toast.makeText(MyFeedBackActivity.this, "提交失败，请稍后！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
				super.onLoading(total, current, isUploading);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				if (mProgDialog != null){
					mProgDialog.dismiss();
				}
				Toast.makeText(MyFeedBackActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
				mContentEdit.setText("");
				mContactEdit.setText("");
			}
		});
		
	}
	
}
