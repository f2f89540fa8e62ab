/*
 * Shows the member's default property-fee address, lets the user pick a start and an end date, and
 * submits a fee request built from them. Each time the screen comes forward, onResume fetches the
 * default address into entry and switches between the "add address" and "edit address" panels. Two
 * date dialogs fill startTimeDate and endTimeDate. The pay button sends the address and dates
 * through confirmPayment, which opens EstatePaymentActivity when the server accepts. Addresses are
 * added or edited in other screens, and the fetch on resume shows whatever those screens saved.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.welbera.entry.PaymentAddressEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.MyEstateAddressActivity;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EstateActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Stays empty unless stored user info is found in onCreate, so the address request then asks
	 * for nobody's address.
	 */
	private String userID = "";	   // 用户ID
	private TextView headinfo;   // 标题
	private TextView address;
	private WheelMain wheelMain;
	private WheelMain wheelMain2;
	private RelativeLayout addAdressView,editAdressView;
	private RelativeLayout sendTimeView,sendTimeView1;
	private TextView sendTimetext,sendTimetext1;
	private Button mToPayment; 
	private String mXhid = "";
	
	/**
	 * Empty until the user confirms the matching picker; the server refuses an empty period. Both
	 * are substituted into the payment request.
	 */
	private String startTimeDate = "";
	private String endTimeDate = "";
	
	/**
	 * Empty until an address response arrives, and replaced on every one; read by confirmPayment.
	 */
	private PaymentAddressEntry entry = new PaymentAddressEntry();
	
	

	/**
	 * The address is not loaded here because onResume always runs after onCreate and calls
	 * loadDataAddress.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.estate_payment_layout);
		SuperTitleBar stb = new SuperTitleBar(EstateActivity.this);
		stb.setTitle("物业缴费");
		UserData user = AppSharePreferencesUtil.getUserInfo(
				EstateActivity.this, false);
		if (user != null) {
			userID = user.getUid() + "";
		}
		this.initViews();
	}
	
	/**
	 * Holds the date and time from when initViews ran, and seeds both pickers. month is Calendar's
	 * zero-based value (January is 0) and is passed on unchanged. Because this is never refreshed,
	 * reopening a picker later in the session still starts at the creation time.
	 */
	int year;  
    int month;  
    int day;
    int hour;
    int min ;
	// 初始化时间和控件
	private void initViews() {
		
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		
		LayoutInflater.from(EstateActivity.this);
		addAdressView = (RelativeLayout)this.findViewById(R.id.addAdressView);
		editAdressView = (RelativeLayout)this.findViewById(R.id.editAdressView);
		sendTimeView = (RelativeLayout)this.findViewById(R.id.sendTimeView);
		sendTimeView1 = (RelativeLayout)this.findViewById(R.id.sendTimeView1);
		sendTimetext = (TextView)this.findViewById(R.id.sendTimetext);
		sendTimetext1 =(TextView)this.findViewById(R.id.sendTimetext1);
		mToPayment= (Button)this.findViewById(R.id.user_payment_btn);
		headinfo = (TextView)this.findViewById(R.id.headinfo);
		address = (TextView)this.findViewById(R.id.address);
		
		// All five views route to onClick below, which tells them apart by id.
		addAdressView.setOnClickListener(this);
		editAdressView.setOnClickListener(this);
		sendTimeView.setOnClickListener(this);
		sendTimeView1.setOnClickListener(this);
		mToPayment.setOnClickListener(this);
		
		
	}
	
	// 得到默认地址信息
	private void loadDataAddress() {
		// Fills the {memberID} slot with userID and appends "&t=" plus the current milliseconds,
		// so no two calls share a URL.
		HttpUtils http = new HttpUtils();
		String path = Tmessage.DEFAULT_ADDRESS;
		path = path.replace("{memberID}", userID);
		String time = System.currentTimeMillis() + "" ;
		path = path + "&t=" + time;
		http.send(HttpRequest.HttpMethod.GET, path,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(EstateActivity.this,
								"获取地址列表数据失败", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject objm = new JSONObject(responseInfo.result);
							// entry is replaced before the code is checked. A non-success reply
							// therefore leaves a blank entry, and confirmPayment then refuses to
							// pay because its builde is empty.
							entry = new PaymentAddressEntry();
							String code = objm.getString("code");
							// Each getString throws JSONException when its key is absent. That
							// jumps to the catch with entry only partly filled and the panels
							// unchanged.
							if (code.equals("000000")) {
								entry.UnitNo = objm.getString("UnitNo");
								entry.builde = objm.getString("builde");
								entry.code =objm.getString("code");
								entry.hmid =objm.getString("hmid");
								entry.houseNo = objm.getString("houseNo");
								entry.nickName = objm.getString("nickName");
								entry.wyName = objm.getString("wyName");
								entry.phone = objm.getString("phone"); 
								entry.xhid = objm.getString("xhid"); 
								entry.xqName = objm.getString("xqName"); 
								entry.xqid =objm.getString("xqid");
								entry.wyBranchcode = objm.getString("wyBranchcode");
								
								mXhid = entry.xhid;
								if(entry != null){
									//默认地址
								    //取出昵称,取出物业地址,取出小区名称,取出楼栋
									addAdressView.setVisibility(View.GONE);
									editAdressView.setVisibility(View.VISIBLE);
				           
									headinfo.setText(entry.nickName+"  "+"  "+entry.phone+" "+entry.wyName);
									address.setText(entry.xqName + "   " +entry.builde+ "楼/栋"+entry.UnitNo+"单元"+	entry.houseNo + "号");
								}
								
							} else {
								// When there is no default address, the labels are cleared and the
								// add panel returns, so a previously shown address is not kept.
								// The server's "message" text is shown as the reason.
								headinfo.setText("");
								address.setText("");
								addAdressView.setVisibility(View.VISIBLE);
								editAdressView.setVisibility(View.GONE);
								Toast.makeText(EstateActivity.this,
										objm.getString("message"), Toast.LENGTH_SHORT).show();
								
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, and the screen keeps its previous
							// state.
							e.printStackTrace();
						}
						
					}
				});
	}
	
	// 确认缴费事件
	private void confirmPayment(){
		// Reads the address from the last fetch and whatever dates the dialogs last confirmed.
		String builderNo =  entry.builde;
		String unitNo = entry.UnitNo;
		String houseNo = entry.houseNo;
		String startTime = startTimeDate;
		String endTime =  endTimeDate;
		String memberID = userID;
		String xqid = entry.xqid;
		String wyBranchCode = entry.wyBranchcode;
		
		
		
		// Only the building is checked. An empty building means no address was loaded, so nothing
		// is sent. The dates are not checked here.
		if(EmptyUtil.isEmpty(entry.builde)){
			Toast.makeText(this, "请先增加缴费地址！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String req_path = Tmessage.TO_ESTATE_PAY;
		// Each {placeholder} in the template is replaced by the raw value, with no URL encoding.
		// The dates go in exactly as WheelMain.getTime returned them.
		req_path = req_path.replace("{buildNo}", builderNo)
				.replace("{unitNo}", unitNo).replace("{houseNo}", houseNo)
				.replace("{startDate}", startTime).replace("{endDate}", endTime)
				.replace("{memberId}", memberID).replace("{xqid}", xqid)
				.replace("{wyBranchCode}", wyBranchCode);
		
		
		// The millisecond timestamp makes each request URL distinct, as in loadDataAddress.
		String time = System.currentTimeMillis() + "" ;
		req_path = req_path + "&t=" + time;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, req_path,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String errorMsg) {
						Toast.makeText(EstateActivity.this,
								"确认失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String code = object.getString("code");
							String msg = object.getString("message");
							// On success the payment screen opens without extras, and this screen
							// stays underneath it in the back stack.
							if (code.equals("000000")) {
								Intent intent = new Intent(EstateActivity.this, EstatePaymentActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(EstateActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.editAdressView:
			//点击地址跳转到物业地址列表
			startActivity(new Intent(EstateActivity.this,MyEstateAddressActivity.class));
			break;
		case R.id.addAdressView:
			//增加物业缴费地址
			Intent intent = new Intent(this, EstateAddAddress.class);
			startActivity(intent);
			break;
		// Every tap inflates a fresh picker view and builds a new WheelMain, seeded at the
		// creation-time snapshot rather than at the previous choice.
		case R.id.sendTimeView: {
			//开始时间
			LayoutInflater inflater = LayoutInflater.from(EstateActivity.this);
			final View timepickerview = inflater.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfo = new ScreenInfo(EstateActivity.this);
			wheelMain = new WheelMain(timepickerview, 1);
			wheelMain.screenheight = screenInfo.getHeight();

			wheelMain.initDateTimePicker(year, month, day, hour, min);

			new AlertDialog.Builder(EstateActivity.this)
					.setTitle("选择起始日期").setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The label and the field take the same picker reading. Cancel
									// (a null listener) just dismisses the dialog and keeps the
									// earlier value.
									sendTimetext.setText(wheelMain.getTime());
									startTimeDate = wheelMain.getTime();
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
		case R.id.sendTimeView1: {
			//结束时间
			LayoutInflater inflater = LayoutInflater.from(EstateActivity.this);
			final View timepickerview = inflater.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfo = new ScreenInfo(EstateActivity.this);
			wheelMain2 = new WheelMain(timepickerview, 1);
			wheelMain2.screenheight = screenInfo.getHeight();
			// Mirrors the start picker, but with its own WheelMain so the two dialogs never read
			// each other's wheels.
			wheelMain2.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(EstateActivity.this)
					.setTitle("选择结束日期").setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendTimetext1.setText(wheelMain2.getTime());
									endTimeDate = wheelMain2.getTime();
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
		case R.id.user_payment_btn:
			confirmPayment();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on each return from the address list or add screen, so a new or edited
		// default address appears without restarting.
		loadDataAddress();
	}
}
