/*
 * Lets the user write a text review with a star rating for an order and submit it. onCreate takes
 * did and orderid from the launching Intent and uid from the stored user. submitData checks the
 * text and rating, fills the PINGJIA_ADD URL template and appends orderid before sending a GET. A
 * progress dialog opens when the request starts and is dismissed on either outcome. A response
 * containing "成功" closes the screen; any other response body is shown as a toast.
 */
package com.welbera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description 类描述 [PingJiaAddActivity 评价 -- 添加评论]
 */
public class PingJiaAddActivity extends Activity implements View.OnClickListener {

	private RatingBar ratingBar1;
	private EditText ed_YaJinEdit;
	private TextView btn_submit;
	private String did = "";
	private String orderid = "";
	private String uid = "";
	private ProgressDialog proDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjia_add);
		// 使用自定义 标题栏
		SuperTitleBar superTitle = new SuperTitleBar(this);
		superTitle.setTitle("添加评价");
		
		did = getIntent().getStringExtra("did");
		orderid = getIntent().getStringExtra("orderid");
		UserData user = AppSharePreferencesUtil.getUserInfo(
				PingJiaAddActivity.this, false);
		// Concatenating with "" turns the uid into the string that later replaces {uid}.
		uid = user.getUid() + "";
		
		initView(); 
		
	}	
	
	private void initView()
	{
		btn_submit = ( TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		ed_YaJinEdit = (EditText) findViewById(R.id.ed_YaJinEdit);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
	}
	
	
	
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.btn_submit:
			submitData();
			break;
		}
	}
	
	private void submitData()
	{
		String content = ed_YaJinEdit.getText().toString();
		if( EmptyUtil.isEmpty(content)){
			Toast.makeText(PingJiaAddActivity.this, "评价内容不能为空!", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		// The limit is on trimmed length: "   good food" trims to "good food", 9 characters, and
		// is rejected.
		if( content.trim().length() < 11  ){
			Toast.makeText(PingJiaAddActivity.this, "至少输入11个文字!", Toast.LENGTH_SHORT)
			.show();
			return;
		} 
		
		float rating = this.ratingBar1.getRating();
	
		// A RatingBar starts at 0, so 0 means no star was chosen.
		if( rating == 0){
			Toast.makeText(PingJiaAddActivity.this, "请选择评价等级!", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		
		// 评价内容作为查询参数需编码
		String msg;
		try {
			// The text is percent-encoded as UTF-8 so spaces and non-ASCII characters survive in
			// the query; the raw-text fallback applies only if that charset is unsupported.
			msg = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			msg = content;
		}
		
		HttpUtils http = new HttpUtils();
		// rating+"" renders a float, so four stars become "4.0" and three and a half become "3.5".
		String url = Tmessage.PINGJIA_ADD.replace("{did}", did ).replace("{uid}",uid).replace("{count}", rating+"").replace("{msg}", msg );
		// orderid goes after the filled template as an extra parameter, as read from the Intent
		// and without encoding.
		http.send(HttpRequest.HttpMethod.GET,
				url + "&orderid=" + orderid, 
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String m) {
						Toast.makeText(PingJiaAddActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
						if (proDialog != null)
							proDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Success is decided by a substring of the raw body, not by a parsed
						// field.
						if (responseInfo.result.contains("成功")) {
							Toast.makeText(PingJiaAddActivity.this, "提交成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else
							Toast.makeText(PingJiaAddActivity.this, responseInfo.result,
									Toast.LENGTH_SHORT).show();
						if (proDialog != null)
							proDialog.dismiss();
					}
					@Override
			    public void onStart() {
			        super.onStart();
			       
			          // onStart runs before the request goes out; the dialog is kept in proDialog
			          // so both callbacks can dismiss it.
			          proDialog = ProgressDialog.show(PingJiaAddActivity.this, "", "数据提交中...");
			       	 
			    }
					
				});
	}
	 

}
