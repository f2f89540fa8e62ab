/*
 * Runs a fee-payment screen that shows the signed-in user's address, lets the user pick a month
 * and hands that choice on to the payment details screen. onCreate reads the stored user and city
 * before initViews, because initViews shows the city name. Each onResume fetches the default
 * address, which is shown in the edit row and stores its xhid in mXhid, and also refreshes the
 * city label. Picking a month creates wheelMain, and the pay button checks for it before it sends
 * the wheel's time and mXhid onward.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.custom.ScreenInfo;
import com.welbera.custom.WheelMain;
import com.welbera.entry.CityEntry;
import com.welbera.entry.PaymentAddressEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.CityActivity;
import com.welbera.ui.MyPayAddressActivity;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.AppSharePreferencesUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPaymentActivity extends Activity implements OnClickListener {
	private RelativeLayout addAdressView, editAdressView, sendTimeView;
	private TextView headinfo, address;
	private Button mToPayment;
	private TextView sendTimetext,mChangeCity;
	/**
	 * City read from preferences; its name is the right-hand title text and is compared in
	 * onResume to catch a city change.
	 */
	private CityEntry entry=null;
	/**
	 * Stays empty when no stored user is found, so the address request asks for nobody's address.
	 */
	private String userID = "";
	/**
	 * Set only by a parsed address response, so it stays empty until one arrives and is forwarded
	 * to the payment screen as it is.
	 */
	private String mXhid = "";
	/**
	 * Null until the month picker is first opened; the pay button treats null as "no month
	 * chosen".
	 */
	private WheelMain wheelMain;
	/**
	 * Taken once from the current time in initViews as the picker's starting value; month is
	 * zero-based, as Calendar returns it.
	 */
	int year, month, day, hour, min;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉android自带的标题栏
		setContentView(R.layout.user_payment_layout);

		// 加载标题栏
		new SuperTitleBar(this).setTitle("缴费");
		
		UserData user = AppSharePreferencesUtil.getUserInfo(UserPaymentActivity.this, false);
		// Must run before initViews, which reads entry.name.
		entry= AppSharePreferencesUtil.getCity(UserPaymentActivity.this);
		if (null != user) {
			// Appending "" turns the numeric uid into the string put into the request URL.
			userID = user.getUid() + "";
		}

		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		Calendar calendar = Calendar.getInstance();   
        year = calendar.get(Calendar.YEAR);   
        month = calendar.get(Calendar.MONTH);   
        day = calendar.get(Calendar.DAY_OF_MONTH);   
        hour = calendar.get(Calendar.HOUR_OF_DAY);   
        min = calendar.get(Calendar.MINUTE);   
		LayoutInflater inflater = LayoutInflater.from(this);
		addAdressView = (RelativeLayout) findViewById(R.id.addAdressView);
		editAdressView = (RelativeLayout) findViewById(R.id.editAdressView);
		sendTimeView = (RelativeLayout) findViewById(R.id.sendTimeView);
		sendTimetext = (TextView) findViewById(R.id.sendTimetext);
		mToPayment = (Button) findViewById(R.id.user_payment_btn);
		mChangeCity=(TextView)findViewById(R.id.btn_text_right);
		mChangeCity.setVisibility(View.VISIBLE);
		mChangeCity.setText(entry.name);
		headinfo = (TextView) findViewById(R.id.headinfo);
		address = (TextView) findViewById(R.id.address);
		addAdressView.setOnClickListener(this);
		editAdressView.setOnClickListener(this);
		sendTimeView.setOnClickListener(this);
		mChangeCity.setOnClickListener(this);
		mToPayment.setOnClickListener(this);
	}

	// 加载地址信息
	private void loadDataAddress() {
		HttpUtils http = new HttpUtils();
		// Fills the memberID placeholder and appends the current milliseconds as t, so each
		// request URL is distinct.
		String requestUrl = Tmessage.DEFAULT_ADDRESS.replace("{memberID}",
				userID)
				+ "&t=" + System.currentTimeMillis();

		// The response comes back asynchronously, so mXhid and the address rows can still be unset
		// when the user taps elsewhere.
		http.send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserPaymentActivity.this, "获取地址列表数据失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				try {
					JSONObject json = new JSONObject(result.result);
					PaymentAddressEntry entry = new PaymentAddressEntry();

					// For code "000002" the server message is shown, but parsing still goes on
					// below.
					if (json.getString("code").equals("000002")) {
						Toast.makeText(UserPaymentActivity.this,
								json.getString("message"), Toast.LENGTH_SHORT)
								.show();

					}

					// Each getString requires its key; a missing one throws, which jumps to the
					// catch and leaves the rows as they were.
					entry.UnitNo = json.getString("UnitNo");
					entry.builde = json.getString("builde");
					entry.code = json.getString("code");
					entry.hmid = json.getString("hmid");
					entry.houseNo = json.getString("houseNo");
					entry.nickName = json.getString("nickName");
					entry.wyName = json.getString("wyName");
					entry.phone = json.getString("phone");
					entry.xhid = json.getString("xhid");
					entry.xqName = json.getString("xqName");
					mXhid = entry.xhid;

					if (entry != null) {
						// A parsed address hides the add row and shows the edit row with the
						// details.
						addAdressView.setVisibility(View.GONE);
						editAdressView.setVisibility(View.VISIBLE);
						headinfo.setText(entry.nickName + "  " + "  "
								+ entry.phone + " " + entry.wyName);
						// For example xqName "A", builde "3", UnitNo "2", houseNo "501" gives "A
						// 3楼/栋2单元501号".
						address.setText(entry.xqName + "   " + entry.builde
								+ "楼/栋" + entry.UnitNo + "单元" + entry.houseNo
								+ "号");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.editAdressView:

			intent = new Intent(UserPaymentActivity.this, MyPayAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.addAdressView:

			intent = new Intent(UserPaymentActivity.this,
					PaymentAddAddress.class);
			startActivity(intent);
			break;
		case R.id.sendTimeView:

			// A fresh view and WheelMain are built on each tap, replacing any earlier wheel.
			final View timepickerview = LayoutInflater.from(
					UserPaymentActivity.this).inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(UserPaymentActivity.this);
			wheelMain = new WheelMain(timepickerview,1);
			wheelMain.screenheight = screenInfo.getHeight();
			// Always starts from the time taken in initViews, not from the last confirmed choice.
			wheelMain.initDateTimePicker(year, month, day,hour,min);
			new AlertDialog.Builder(UserPaymentActivity.this)
					.setTitle("选择日期").setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Only confirming copies the time into the label; cancelling leaves
							// the label but wheelMain stays set.
							sendTimetext.setText(wheelMain.getTime());
						}
					})
					.setNegativeButton("取消", null).show();
			break;
		case R.id.user_payment_btn:
			// The wheel exists only once the month picker has been opened.
			if (wheelMain == null) {
				Toast.makeText(UserPaymentActivity.this, "请选择缴费月份", Toast.LENGTH_SHORT).show();
				break;
			}
			intent = new Intent(UserPaymentActivity.this,
					PaymentInfoActivity.class);
			// Sends the wheel's own current time, not the label text, along with mXhid, which may
			// still be empty.
			intent.putExtra("weelTime", wheelMain.getTime());
			intent.putExtra("payXhid", mXhid);
			startActivity(intent);
			break;
		case R.id.btn_text_right: // 城市选择
			intent = new Intent(UserPaymentActivity.this,
					CityActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the first onResume refresh the city label even when the name has not changed.
	 */
	private boolean loadFist = true; // 初始化是否是第一次加载数据

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the address screens shows the latest address.
		loadDataAddress();
		// Reloads the city when the stored name is a different String object from the held one, or
		// on the first resume.
		if ((entry.name != AppSharePreferencesUtil
			.getCity(UserPaymentActivity.this).name)||loadFist) {
				entry=AppSharePreferencesUtil
					.getCity(UserPaymentActivity.this);
				mChangeCity.setText(entry.name);
				loadFist=false;
			}

	}
}
