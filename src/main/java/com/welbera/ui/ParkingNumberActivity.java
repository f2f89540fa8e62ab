/*
 * Collects a license plate one character per box through a custom keyboard and looks up its
 * parking fee record. onCreate reads the stored user and the stored community id, then initViews
 * links seven read-only boxes to LicenseKeyboardUtil and registers a receiver that hides the
 * keyboard when a finished plate is broadcast. Tapping submit needs a logged-in user.
 * getParkingInfomation then joins the boxes into one plate, puts it and the community id into the
 * PARKING_NUMBER URL template and sends a GET. A success code opens ParkingActivity with the
 * returned fields; any other code shows the server's message.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.UserData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.LicenseKeyboardUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 类描述 [ParkingNumberActivity 输入车牌 ]
 */
public class ParkingNumberActivity extends Activity implements View.OnClickListener {

	/**
	 * Each box holds one plate character, and getParkingInfomation joins them in the order
	 * inputbox1 to inputbox7.
	 */
	private EditText inputbox1, inputbox2,inputbox3,inputbox4,inputbox5,inputbox6,inputbox7;
	private RelativeLayout btn_submit;
	private LicenseKeyboardUtil keyboardUtil;
	private UserData user;
    /**
     * Stays "" when no community is stored, so the {xqID} placeholder is then replaced with an
     * empty value.
     */
    private String xqID = "";
    /**
     * Extra key under which the completion broadcast carries the entered plate.
     */
    public static final String INPUT_LICENSE_KEY = "LICENSE";
	/**
	 * Broadcast action the receiver registered in initViews listens for.
	 */
	public static final String INPUT_LICENSE_COMPLETE = "com.welbera.ui.input.comp";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.parking_number2_layout);
		// 使用自定义 标题栏
        SuperTitleBar superTitle = new SuperTitleBar(this);        
        superTitle.setTitle("车牌管理"); 
        
		// Read only in onCreate and null when no user is stored; onClick checks this field before
		// sending any request.
		user = AppSharePreferencesUtil.getUserInfo(this, false);
        XiaoQuEntry xiaoqu  = AppSharePreferencesUtil.getXQCity(this);
        if( xiaoqu != null ){
        	xqID = xiaoqu.xqid;
        }
		initViews();
	}

	private void initViews() {
		btn_submit = (RelativeLayout) findViewById(R.id.parkingnumber_submit);
		btn_submit.setOnClickListener(this);

		inputbox1 = (EditText) findViewById(R.id.et_car_license_inputbox1);
		inputbox2 = (EditText) findViewById(R.id.et_car_license_inputbox2);
		inputbox3 = (EditText) findViewById(R.id.et_car_license_inputbox3);
		inputbox4 = (EditText) findViewById(R.id.et_car_license_inputbox4);
		inputbox5 = (EditText) findViewById(R.id.et_car_license_inputbox5);
		inputbox6 = (EditText) findViewById(R.id.et_car_license_inputbox6);
		inputbox7 = (EditText) findViewById(R.id.et_car_license_inputbox7);
        // 禁止输入
		inputbox1.setInputType(InputType.TYPE_NULL);
		inputbox2.setInputType(InputType.TYPE_NULL);
		inputbox3.setInputType(InputType.TYPE_NULL);
		inputbox4.setInputType(InputType.TYPE_NULL);
		inputbox5.setInputType(InputType.TYPE_NULL);
		inputbox6.setInputType(InputType.TYPE_NULL);
		inputbox7.setInputType(InputType.TYPE_NULL);
		// 键盘输入
		keyboardUtil = new LicenseKeyboardUtil(ParkingNumberActivity.this,
				new EditText[] {inputbox1, inputbox2, inputbox3, inputbox4, inputbox5, inputbox6, inputbox7} );
		keyboardUtil.showKeyboard(); // 默认显示 键盘
		
		IntentFilter finishFilter = new IntentFilter(INPUT_LICENSE_COMPLETE);
        // The receiver unregisters itself on its first broadcast, whether or not the plate was
        // empty, so it handles a single completion.
        BroadcastReceiver receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {				
			    String license = intent.getStringExtra(INPUT_LICENSE_KEY);
			    // The keyboard is hidden only for a non-empty plate; an empty or missing extra
			    // leaves it open.
			    if( license != null && license.length() > 0 && keyboardUtil != null){
			    	keyboardUtil.hideKeyboard();
			    }
			    ParkingNumberActivity.this.unregisterReceiver(this);
			}
        };
        registerReceiver(receiver,finishFilter );  
        
	}

	private void getParkingInfomation(){
		String p1 = inputbox1.getText().toString();
		String p2 = inputbox2.getText().toString();
		String p3 = inputbox3.getText().toString();
		String p4 = inputbox4.getText().toString();
		String p5 = inputbox5.getText().toString();
		String p6 = inputbox6.getText().toString();
		String p7 = inputbox7.getText().toString();
		
		// Boxes "A","B","1","2","3","4","5" give "AB12345"; blank boxes add "", so a partly filled
		// plate still passes the check below.
		String textValue = p1+p2+p3+p4+p5+p6+p7;
		// Only an all-blank plate is rejected; no length or format check is done.
		if( EmptyUtil.isEmpty(textValue)){
			Toast.makeText(this,"请输入车牌号！",Toast.LENGTH_SHORT).show();
			return;
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, Tmessage.PARKING_NUMBER.replace("{c_Pai}", textValue ).replace("{xqID}", xqID),new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {				
				try {
					   JSONObject jsonObj = new JSONObject(response.result);
					   String code = jsonObj.getString("code");
					   String message = jsonObj.getString("message");
					   // Only the code "000000" reads the datas object; any other code shows the
					   // server's message.
					   if(code.equals("000000"))
					   {
						   // getString throws JSONException if any field is missing, and the catch
						   // below only prints it, so no screen opens and no toast appears.
						   JSONObject object = jsonObj.getJSONObject("datas");
						   String c_ID  = object.getString("c_ID");
						   String c_Pai  = object.getString("c_Pai");
						   String id  = object.getString("id");
						   String pa_ID  = object.getString("pa_ID");
						   String pa_Name  = object.getString("pa_Name");
						   String unitprice  = object.getString("unitprice");
						   String cb_EndDate  = object.getString("cb_EndDate");
					        
						   // Only id, plate, parking name, unit price and end date are passed, all
						   // as string extras.
						   Intent intent = new Intent(ParkingNumberActivity.this, ParkingActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("c_Pai", c_Pai);
							intent.putExtra("pa_Name", pa_Name);
							intent.putExtra("unitprice", unitprice);
							intent.putExtra("cb_EndDate", cb_EndDate);
							
						    startActivity(intent);
					   }else{
						   Toast.makeText(ParkingNumberActivity.this,message,Toast.LENGTH_SHORT).show();
					   }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {				
				// Covers transport failures; a reply with a non-success code goes through
				// onSuccess instead.
				Toast.makeText(ParkingNumberActivity.this,"获取停车缴费数据失败",Toast.LENGTH_SHORT).show();				
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId()){
		case R.id.parkingnumber_submit:
			// Without a stored user, no request is sent; a toast shows and the login screen opens
			// instead.
			if( user != null ){
				getParkingInfomation();
			}else{
				Toast.makeText(ParkingNumberActivity.this,"请先登录！",Toast.LENGTH_SHORT).show();
				 
				Intent intent = new Intent(ParkingNumberActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	

}
