/*
 * Shows one group-buy item taken from the "groupbook" intent extra: its name, current and
 * struck-through market price, description images and a countdown to its stop time. If the stop
 * time has already passed, the buy button is disabled and relabelled. Share parameters for the
 * item's cpid are fetched in the background, and the title-bar share button builds a ShareMessage
 * from whatever those fields hold when it is tapped. The buy button opens DialogActivity when
 * stored user info exists and LoginActivity otherwise. Once a share has been started, activity
 * results and key events are forwarded to it.
 */
package com.welbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.custom.CustomDigitalClock;
import com.welbera.entry.GroupBookEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.wxpay.util.ShareMessage;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class GroupDetailActivity extends Activity implements View.OnClickListener {
	private LinearLayout mLinear_layout = null;
	private RelativeLayout all_choice_layout = null;
	private CustomDigitalClock remainTime;
	private TextView mGoodsTitle;
	private TextView mGoodsPrice;
	private TextView mReprice;
	private Button mGoodsBuy;
	/**
	 * Public and static, so it holds the most recently opened item and is overwritten on every
	 * onCreate.
	 */
	public static GroupBookEntry entry;
	private ShareMessage share = null;
	private String cpid = "";
	/**
	 * These four fields remain null until getShareInfo succeeds, and the share button passes them
	 * as they are at tap time.
	 */
	private String sharePicture;
	private String shareTitle;
	private String shareTitleDes;
	private String shareUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbook_detail_layout);
		Intent intent = getIntent();
		// Requires the extra put by GroupBookActivity under "groupbook"; the cast assumes that
		// exact entry type.
		entry = (GroupBookEntry) intent.getExtras().get("groupbook");
		SuperTitleBar titleBar = new SuperTitleBar(this);
		titleBar.setTitle(entry.getCpname());
		titleBar.setRightBorderText("分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share = new ShareMessage(GroupDetailActivity.this,shareTitle,shareTitleDes,shareUrl,sharePicture);
				share.start();
			}
		});
		// Must run after entry is assigned, because initView reads every displayed value from it.
		initView();
	}
	
	private void initView() {
		mLinear_layout = (LinearLayout) findViewById(R.id.groubbook_layout);
		all_choice_layout = (RelativeLayout) findViewById(R.id.all_choice_layout);
		remainTime = (CustomDigitalClock) findViewById(R.id.detail_remainTime);
		mGoodsTitle = (TextView) findViewById(R.id.group_detail_name);
		mGoodsPrice = (TextView) findViewById(R.id.group_detail_price);
		mReprice = (TextView) findViewById(R.id.group_detail_reprice);
		mGoodsBuy = (Button) findViewById(R.id.detail_btn_submit);
		mGoodsBuy.setOnClickListener(this);
		
		mGoodsTitle.setText(entry.getCpname());
		mGoodsPrice.setText("￥"+entry.getUnitPirce());
		mReprice.setText("￥"+entry.getMarketPrice());
		// Captured here because getShareInfo, called at the end of initView, substitutes it into
		// the share URL.
		cpid = entry.getCpid();
		mReprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间横线
		
		String cpDetail = entry.getDetailsDes();
		// detailsDes is treated as a comma-separated list of image URLs; "a.jpg,b.jpg" yields two
		// ImageViews appended to the group in that order.
		String[] arrImg = cpDetail.split(",");
		// 轮询商品描述图片区域
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		ImageView[] imageViews = new ImageView[arrImg.length];
		for (int i = 0; i < arrImg.length; i++) {
			ImageView imageView = new ImageView(GroupDetailActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(0, 15, 0, 10);
			imageViews[i] = imageView;
			String imgUrl = arrImg[i];
			BitmapUtils bitmapUtils = new BitmapUtils(GroupDetailActivity.this);
			bitmapUtils.display(imageView, imgUrl);
			group.addView(imageViews[i]);
		}
		// stopTime is the epoch-millisecond value parsed in GroupBookActivity.
		remainTime.setEndTime(entry.getStopTime());
		Long nowTime = new Date().getTime();
		// Decided once, when the screen opens: a stopTime 5000 ms before now gives -5000, so the
		// ended state applies, and an equal value also counts as ended.
		if (entry.getStopTime()-nowTime<=0) {
			mGoodsBuy.setClickable(false);
			mGoodsBuy.setText("活动已结束");
			mLinear_layout.setVisibility(View.GONE);
			all_choice_layout.setBackgroundColor(R.color.bg_Gray);
		}
		// Both callbacks are empty, so the countdown reaching zero while the screen is open does
		// not switch to the ended state.
		remainTime.setClockListener(new CustomDigitalClock.ClockListener() {
			@Override
			public void timeEnd() {
			}
			@Override
			public void remainFiveMinutes() {
			}
		});
		
		getShareInfo();
	}
	
	/**
	 * 获取分享参数
	 */
	private void getShareInfo() {
		HttpUtils httpUtils = new HttpUtils(3000);
		// The "{cpid}" placeholder in the template is replaced with this item's id.
		httpUtils.send(HttpRequest.HttpMethod.GET, Tmessage.SHARE_INFO.replace("{cpid}", cpid),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(GroupDetailActivity.this, "获取分享信息失败!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObj = new JSONObject(arg0.result);
							// The values are discarded, but getString throws if either key is
							// missing, which leaves all share fields unset.
							jsonObj.getString("code");
							jsonObj.getString("message");
							JSONObject dataObj = jsonObj.getJSONObject("datas");
							sharePicture = dataObj.getString("picture");
							shareTitle = dataObj.getString("title");
							shareTitleDes = dataObj.getString("titleDes");
							shareUrl = dataObj.getString("url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_btn_submit:
			// Re-read on every tap, so a login completed after this screen opened is picked up.
			UserData userData = AppSharePreferencesUtil.getUserInfo(GroupDetailActivity.this, false);
			if (userData!=null) {
				Intent intent = new Intent(GroupDetailActivity.this, DialogActivity.class);
				startActivity(intent);
			}else {
				Intent intent = new Intent(GroupDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// share exists only after the share button was tapped, so results before then go only to
		// the superclass.
		if(share!=null){
			share.onActivityResult( requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(share!=null){
			share.onKeyDown(keyCode, event);
		}
		// The event always reaches the superclass as well, so back-key handling still works while
		// a share is active.
		return super.onKeyDown(keyCode, event);
	}
	
}
