/*
 * Form for adding a new fee address, or editing and deleting an existing one. Edit mode applies
 * when the launching intent carries a non-empty "hmid". In that case initViews fills entry and the
 * id fields from the intent extras. ChooseEstateActivity returns the estate and company, and
 * EstateXXAddressActivity returns the room; onActivityResult stores both into the id fields and
 * labels. saveData sends an add or edit GET built from those fields, and delAddressData sends a
 * delete. Either request closes the screen once it succeeds at the HTTP level.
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
 * 增加缴费地址
 */

public class EstateAddAddress extends Activity implements View.OnClickListener{
	private RelativeLayout mChooseArea;
	private RelativeLayout mDepartment;
	private RelativeLayout mDetailAddress;
	private EditText mAddName,mTextPhone;
	private TextView mTextArea,mTextDepartment,mTextAddress;
	private Button mDeleteInfo;
	
	/**
	 * Replaced in onCreate by the stored user's uid before any request reads it.
	 */
	private String userID = "123"; // 用户id
	private String userNumber = ""; // 用户号码
	/**
	 * Set by the picker results in onActivityResult. In edit mode xhID, xqBranchcode and
	 * wyBranchcode start as the entry's room, estate and company.
	 */
	private String wyBranchcode=""; //物业区域
	private String wyName =""; //小区所属的物业
	private String xqBranchcode = ""; // 小区编号
	private String xqname ="";//小区名字
	private String xhID = ""; // 物业个人房号
	/**
	 * Null means add mode. It is set only in initViews when hmid is present, and saveData chooses
	 * its URL by testing it.
	 */
	private PaymentAddressEntry entry;

	/**
	 * Request codes that onActivityResult uses to tell the two pickers apart. Their only
	 * requirement is to differ.
	 */
	private static final int CHOOSE_AREA = 0;
	private static final int DETAIL_ADDRESS = 112233;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_add_address);
		SuperTitleBar stb = new SuperTitleBar(EstateAddAddress.this);//新增地址 
		stb.setTitle("新增地址");
		stb.setRightBorderText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		SystemInfo info = (SystemInfo) this.getApplication();
		userID = AppSharePreferencesUtil.getUserInfo(EstateAddAddress.this,
				false).getUid()
				+ "";
		// The username becomes the default phone text in add mode. In edit mode initViews
		// overwrites it with the saved phone.
		userNumber = AppSharePreferencesUtil.getUserInfo(EstateAddAddress.this,
				false).getUsername()
				+ "";// 用户号码
		this.initViews();
	}


	private void initViews() {
		mAddName = (EditText) findViewById(R.id.payment_addName);
		mChooseArea = (RelativeLayout) findViewById(R.id.payment_select_area);
		mDepartment = (RelativeLayout) findViewById(R.id.payment_select_department);
		mDetailAddress = (RelativeLayout) findViewById(R.id.payment_detail_address);
		mTextArea = (TextView) findViewById(R.id.payment_text_area);
		mTextDepartment = (TextView) findViewById(R.id.payment_text_department);
		mTextAddress = (TextView) findViewById(R.id.payment_text_address);
		mTextPhone = (EditText) findViewById(R.id.payment_text_phone);
		mDeleteInfo = (Button) findViewById(R.id.payment_detele);
		
		mTextPhone.setText(userNumber);
		mChooseArea.setOnClickListener(this);
		mDetailAddress.setOnClickListener(this);
		
		
		String hmid = getIntent().getStringExtra("hmid");
		// A missing or empty hmid leaves entry null, so the form stays in add mode and the delete
		// button stays hidden and unwired.
		if(!EmptyUtil.isEmpty(hmid)){
			
		
		entry = new PaymentAddressEntry();
		entry.hmid = hmid;
		entry.UnitNo =getIntent().getStringExtra("UnitNo");
		entry.builde=getIntent().getStringExtra("builde");
		entry.houseNo =getIntent().getStringExtra("houseNo");
		entry.nickName=getIntent().getStringExtra("nickName");
		entry.phone =getIntent().getStringExtra("phone");
		entry.wyName =getIntent().getStringExtra("wyName");
		entry.xhid=getIntent().getStringExtra("xhid");;
		// Seeding these ids means that saving without touching the pickers resends the address's
		// existing room, estate and company.
		xhID = entry.xhid;
		xqBranchcode = entry.xqid = getIntent().getStringExtra("xqid");
		wyBranchcode = entry.wyBranchcode = getIntent().getStringExtra("wyBranchcode");
		entry.xqName=getIntent().getStringExtra("xqName");;
		entry.isDefault=getIntent().getStringExtra("isDefault");;
		
		mAddName.setText(entry.nickName);
		mTextArea.setText(entry.xqName);
		mTextDepartment.setText(entry.wyName);
		// The stored parts are joined with building/unit/room suffixes. A missing extra appears as
		// the text "null".
		mTextAddress.setText(entry.builde+"楼"+entry.UnitNo+	"单元" + entry.houseNo + "号");
		mTextPhone.setText(entry.phone);
		// The delete button is shown and wired only here, so delAddressData runs only when entry
		// is non-null.
		mDeleteInfo.setVisibility(View.VISIBLE);
		mDeleteInfo.setOnClickListener(this);
		}

	}

	/**
	 *  保存当前数据到服务器
	 */
	private void saveData() {
		
		String textName = mAddName.getText().toString();
		String textArea = mTextArea.getText().toString();
		String textDepartment = mTextDepartment.getText().toString();
		String textAddress = mTextAddress.getText().toString();
		String textPhone = mTextPhone.getText().toString();
		
		//判断数据非空
		if(EmptyUtil.isEmpty(textName)){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;//直接返回
		}
		if(EmptyUtil.isEmpty(textDepartment)){
			Toast.makeText(this, "请选择小区名称", Toast.LENGTH_SHORT).show();
			return;
		}

		if(EmptyUtil.isEmpty(textAddress)){
			Toast.makeText(this, "请选择小区详细地址", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String req_path ="";
		//新增还是更新（根据entry是否为空来判断）
		if(entry==null){
			req_path = Tmessage.PAYMENTADDRESS+"&memberID="+userID;
		}else{
			req_path = Tmessage.PAYMENT_EDIT_ADDRESS+"&memberID="+userID;
			req_path += "&hmid="+entry.hmid;
		}
		
		// Only the nickname and phone go through Uri.encode, so a Chinese nickname becomes
		// percent-escaped UTF-8. The ids are appended exactly as held.
		req_path += "&nickName="+Uri.encode(textName);
		req_path += "&xqID="+xqBranchcode;
		req_path += "&wyBranchcode="+wyBranchcode;
		req_path += "&phone="+Uri.encode(textPhone);
		req_path += "&xhID="+xhID;
		Log.e("请求地址:=======", req_path);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, req_path, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(EstateAddAddress.this,"操作失败", Toast.LENGTH_SHORT).show();
			}
					@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(EstateAddAddress.this, "操作成功!", Toast.LENGTH_SHORT).show();
					finish();
			}
		});
		
	}
	
	//删除当前地址
	private void delAddressData(){
		// entry.hmid fills the {hmid} slot, and a millisecond "&t=" keeps each URL distinct.
		String req_path = Tmessage.PAYMENT_DELETEADDRESS.replace("{hmid}", entry.hmid);
		String time = System.currentTimeMillis() + "";
		req_path = req_path + "&t=" + time;
		Log.e("请求地址:=======", req_path);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, req_path, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
					Toast.makeText(EstateAddAddress.this,"删除失败", Toast.LENGTH_SHORT).show();
			}
							
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			Toast.makeText(EstateAddAddress.this, "删除成功!", Toast.LENGTH_SHORT).show();
					finish();
				}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.payment_select_area:
			// 选择小区
			intent = new Intent(EstateAddAddress.this,
					ChooseEstateActivity.class);
			startActivityForResult(intent, CHOOSE_AREA);
			break;
		case R.id.payment_detail_address:
			// 选择小区详细地址
			if (xqBranchcode != null && !xqBranchcode.equals("")) {
				intent = new Intent(EstateAddAddress.this,
						EstateXXAddressActivity.class);
				intent.putExtra("xqBranchcode_send", xqBranchcode);
				startActivityForResult(intent, DETAIL_ADDRESS);
			} else {
				Toast.makeText(EstateAddAddress.this, "请选择先选择物业小区",
						Toast.LENGTH_SHORT).show();
			}
			break;
			case R.id.payment_detele:
				//删除当前地址
				delAddressData();
				break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when a picker finishes without setting a result, such as on Back.
		// resultCode is not checked, so any returned intent is applied.
		if (requestCode == CHOOSE_AREA && data != null) {
			
			wyBranchcode =  data.getStringExtra("wyBranchcode"); 
			wyName =  data.getStringExtra("wyName");
			xqBranchcode =  data.getStringExtra("xqBranchcode");
			xqname =  data.getStringExtra("xqname");

			//向界面中添加元素
			mTextArea.setText(xqname);
			mTextDepartment.setText(wyName);
			// A room picked before belongs to the earlier estate.
			xhID = "";
			mTextAddress.setText("");
			
		}
		if (DETAIL_ADDRESS == requestCode && data != null) {

			String Builde =  data.getStringExtra("Builde");
			String UnitNo = data.getStringExtra("UnitNo");
			String HouseNo =  data.getStringExtra("HouseNo");
			
			// This room id is what saveData sends as xhID, and the label below is only its
			// display.
			xhID = data.getStringExtra("xhid");
			
			mTextAddress.setText(Builde +"楼"+ UnitNo +	"单元" + HouseNo + "号");

		}
	}
}
