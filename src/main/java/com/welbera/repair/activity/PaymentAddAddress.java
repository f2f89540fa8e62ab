/*
 * Lets the user add a payment address, or edit and delete an existing one when an hmid extra is
 * passed in. onCreate reads the stored user, then initViews binds the form and, in edit mode,
 * fills it and the estate, company and room codes from the Intent extras. An estate is picked in
 * ChooseAreaActivity and then a room in DetailAddressActivity, and onActivityResult takes both
 * results and updates those codes and the shown texts. A room can only be picked once an estate
 * code exists. The title bar's save action validates the form and sends the add or edit request,
 * and the delete button sends a delete request; each closes the screen on success.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.PaymentAddressEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.ui.SystemInfo;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

/**
 * 支付中添加地址界面，也有编辑的功能
 */
public class PaymentAddAddress extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell an
	 * estate pick (0) from a room pick (123).
	 */
	private static final int CHOOSE_AREA = 0;
	private static final int DETAIL_ADDRESS = 123;
	private RelativeLayout mChooseArea;
	private RelativeLayout mDepartment;
	private RelativeLayout mDetailAddress;
	private EditText mAddName;
	private TextView mTextArea;
	private TextView mTextDepartment;
	private TextView mTextAddress;
	private EditText mTextPhone;
	private Button mDeleteInfo;//增加一个接口用于删除数据
	/**
	 * Overwritten in onCreate with the stored user's id before any request is built, and sent as
	 * memberID.
	 */
	private String userID = "123";
	private PaymentAddressEntry entry;
	/**
	 * Filled in onCreate from the stored username and used as the default phone text, which edit
	 * mode then replaces with the entry's phone.
	 */
	private String userNumber = "";
	private String wyBranchcode = "";// 物业公司组织机构代码；
	private String wyName = "";// 物业公司名称；
	/**
	 * Estate code from the area pick or the edited entry; the room screen opens only when it is
	 * non-empty, and it is sent as xqID.
	 */
	private String xqBranchcode = "";
	private String xqname = "";
	/**
	 * Room id from the room screen or the edited entry; reset to empty whenever a new estate is
	 * picked.
	 */
	private String xhID = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_add_address);
		// 设置标题栏
		SuperTitleBar mSuperTitleBar = new SuperTitleBar(this);
		mSuperTitleBar.setTitle("新增地址");
		mSuperTitleBar.setRightBorderText("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		final SystemInfo systemInfo = (SystemInfo) getApplication();
		// The user is read before initViews because initViews copies userNumber into the phone
		// field.
		userID = AppSharePreferencesUtil.getUserInfo(this, false).getUid()
				+ "";
		userNumber = AppSharePreferencesUtil.getUserInfo(this, false)
				.getUsername() + "";
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		mAddName = (EditText) findViewById(R.id.payment_addName);//昵称
		mChooseArea = (RelativeLayout) findViewById(R.id.payment_select_area);//选择小区区域
		mDepartment = (RelativeLayout) findViewById(R.id.payment_select_department);//选择物业部门
		mDetailAddress = (RelativeLayout) findViewById(R.id.payment_detail_address);//选择详细地址
		mTextArea = (TextView) findViewById(R.id.payment_text_area);//显示选择的小区
		mTextDepartment = (TextView) findViewById(R.id.payment_text_department);//显示选择的物业
		mTextAddress = (TextView) findViewById(R.id.payment_text_address);//显示详细地址
		mTextPhone = (EditText) findViewById(R.id.payment_text_phone);//显示电话
		mDeleteInfo = (Button)findViewById(R.id.payment_detele);
		mTextPhone.setText(userNumber);

		// 给控件添加监听器
		mChooseArea.setOnClickListener(this);
		mDetailAddress.setOnClickListener(this);
	
		// A non-empty hmid extra switches to edit mode: entry becomes non-null, which saveData
		// uses to choose the edit endpoint and which delAddressData needs for the id.
		String hmid = getIntent().getStringExtra("hmid");//hmid不为空就意味着编辑用户信息，
		if (!EmptyUtil.isEmpty(hmid)) {
			entry = new PaymentAddressEntry();
			entry.hmid = hmid;
			entry.UnitNo = getIntent().getStringExtra("UnitNo");
			entry.builde = getIntent().getStringExtra("builde");
			entry.houseNo = getIntent().getStringExtra("houseNo");
			entry.nickName = getIntent().getStringExtra("nickName");
			entry.phone = getIntent().getStringExtra("phone");
			entry.wyName = getIntent().getStringExtra("wyName");
			entry.xhid = getIntent().getStringExtra("xhid");
			// The room and its estate and company codes are sent again unless others are picked.
			xhID = entry.xhid;
			xqBranchcode = entry.xqid = getIntent().getStringExtra("xqid");
			wyBranchcode = entry.wyBranchcode = getIntent().getStringExtra("wyBranchcode");
			entry.xqName = getIntent().getStringExtra("xqName");
			entry.isDefault = getIntent().getStringExtra("isDefault");
			mAddName.setText(entry.nickName);
			mTextArea.setText(entry.xqName);
			mTextDepartment.setText(entry.wyName);
			// Builds the same display text as onActivityResult, e.g. builde 3, UnitNo 2, houseNo
			// 501 gives 3楼2单元501号.
			mTextAddress.setText(entry.builde+"楼" + entry.UnitNo+ "单元" + entry.houseNo+"号"); 
			mTextPhone.setText(entry.phone);
			// The delete button is only shown and wired in edit mode, so delAddressData is reached
			// only when entry exists.
			mDeleteInfo.setVisibility(View.VISIBLE);
			mDeleteInfo.setOnClickListener(this);
		}
		
		
	}

	
	/**
	 * 提交地址信息到服务器
	 */
	private void saveData() {
		String textName =mAddName.getText().toString();
		mTextArea.getText().toString();
		// Validation reads the displayed texts, not the codes. In edit mode the fields are
		// prefilled and the codes hold the entry's room, estate and company.
		String wyName = mTextDepartment.getText().toString();
		String louHao = mTextAddress.getText().toString();
		String textPhone =  mTextPhone.getText().toString();

		String url = "";
		// Checks run in order and stop at the first empty field with a toast; nothing is sent
		// until all three pass.
		if (EmptyUtil.isEmpty(textName)) {
			Toast.makeText(PaymentAddAddress.this, "昵称不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (EmptyUtil.isEmpty(wyName)) {
			Toast.makeText(PaymentAddAddress.this, "请选择小区名称",
					Toast.LENGTH_SHORT).show();
		} else if (EmptyUtil.isEmpty(louHao)) {
			Toast.makeText(PaymentAddAddress.this, "请选择小区详细地址",
					Toast.LENGTH_SHORT).show();
		} else {
			// The add URL carries only memberID; the edit URL also carries the entry's hmid, and
			// both then get the same form parameters.
			if(entry==null){
			url = Tmessage.PAYMENTADDRESS + "&memberID=" + userID;//添加
			}else{
			url = Tmessage.PAYMENT_EDIT_ADDRESS + "&memberID=" + userID;//修改
			url+="&hmid="+entry.hmid;
			}
			// Free-text nickname and phone are URL-encoded; the codes are appended as they are.
			url += "&nickName=" + Uri.encode(textName);
			url += "&xqID=" + xqBranchcode;
			url += "&wyBranchcode=" + wyBranchcode;
			url += "&phone=" + Uri.encode(textPhone);
			url += "&xhID=" + xhID;
			Log.e("请求地址:=======", url);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(PaymentAddAddress.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Toast.makeText(PaymentAddAddress.this, "操作成功!",
									Toast.LENGTH_SHORT).show();
							// The screen closes only on success, so after a failure the form stays
							// filled and the user can save again.
							finish();
						}
					});

		}

	}
	
	
	
	
	
	//删除地址
	private void delAddressData() {
		// The hmid is put into the template, and the current time is appended, so every delete URL
		// differs.
		String url = Tmessage.PAYMENT_DELETEADDRESS.replace("{hmid}",entry.hmid);
		url += ("&t="+System.currentTimeMillis());
		Log.e("请求地址:=======", url);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(PaymentAddAddress.this, "删除失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Toast.makeText(PaymentAddAddress.this, "删除成功!",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择小区
		case R.id.payment_select_area:
			Intent intent = new Intent(PaymentAddAddress.this,
					ChooseAreaActivity.class);
			startActivityForResult(intent, CHOOSE_AREA);
			break;
		// 填写具体地址
		case R.id.payment_detail_address:
			// The room screen needs the estate code, so an estate must be chosen, or come from the
			// edited entry, first.
			if (xqBranchcode == null || xqBranchcode.equals("")) {
				Toast.makeText(this, "请选择先选择物业小区", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent2 = new Intent(PaymentAddAddress.this,
						DetailAddressActivity.class);
				intent2.putExtra("xqBranchcode_send", xqBranchcode);
				startActivityForResult(intent2, DETAIL_ADDRESS);
			}
			break;
		// 删除地址
		case R.id.payment_detele:
			delAddressData();
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: any returned Intent is applied, and a null one leaves codes
		// and texts unchanged.
		switch (requestCode) {
		case CHOOSE_AREA:
			if (data != null) {
				// The company and estate arrive together from the area screen, and both labels are
				// updated from them.
				wyBranchcode = data.getStringExtra("wyBranchcode");
				wyName = data.getStringExtra("wyName");
				xqBranchcode = data.getStringExtra("xqBranchcode");
				xqname = data.getStringExtra("xqname");
				mTextArea.setText(xqname);
				mTextDepartment.setText(wyName);
				// A room picked before belongs to the earlier estate.
				xhID = "";
				mTextAddress.setText("");
			}
			break;
		case DETAIL_ADDRESS:
			if (data != null) {
				String Builde = data.getStringExtra("Builde");// 楼号
				String UnitNo = data.getStringExtra("UnitNo");// 单元号
				String HouseNo = data.getStringExtra("HouseNo");// 房号
				// The room id is stored alongside the new address text, so saveData sends the room
				// that is shown.
				xhID = data.getStringExtra("xhid");
				mTextAddress.setText(Builde + "楼" + UnitNo + "单元" + HouseNo + "号");
			}
			break;
		default:
			break;
		}
	}
	
	
	
	
}
