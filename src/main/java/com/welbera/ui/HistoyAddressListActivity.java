/*
 * Lists the member's payment addresses fetched from the server and lets the user mark one as
 * default by tapping it. onCreate injects the ListView and sets userID; onResume then runs
 * initData, so each return to the screen shows the loading state and sends a new GET request. A
 * successful reply with code "000000" is parsed into addressList and shown through AddressAdapter.
 * A network failure, a non-success code or a JSON error switches to the error state, whose refresh
 * button repeats initData. Tapping a row sends the set-default request for that entry's hmid and
 * closes the screen when the request succeeds.
 */
package com.welbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welbera.entry.PaymentAddressEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoyAddressListActivity extends Activity {
	
	@ViewInject(R.id.listView)
	private ListView listview;
	/**
	 * Shared client for list loads; setAddressDefult creates its own.
	 */
	private HttpUtils http = new HttpUtils();
	private AddressAdapter adapter;
    /**
     * Replaced in onCreate with the stored user's uid, before onResume triggers any request.
     */
    private String userID = "123";
    private ImageView img_error ;
    private ImageView progressBar1;
    private TextView message;
    private Button referdata;
    private View loaddata;
    private AnimationDrawable _animaition;  //帧动画
    
    private List<PaymentAddressEntry> addressList = new ArrayList<PaymentAddressEntry>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.public_list);
    	ViewUtils.inject(this);
    	initView();
    	userID = ""+AppSharePreferencesUtil.getUserInfo(this, false).getUid();
    }
    
    /**
     * method desc：设置标题栏
     */
    private void initView() {
    	SuperTitleBar titleBar = new SuperTitleBar(this);
    	titleBar.setTitle("我的缴费地址");
    }
    
    /**
     * method desc：加载失败
     */
    private void loadDataEnd() {
    	// Switches the loading area to its error state: hides the spinner, shows the error image
    	// and message, shows the refresh button and stops the frame animation.
    	progressBar1.setVisibility(View.GONE);
        img_error.setVisibility(View.VISIBLE);
        message.setText(getResources().getString(R.string.load_data_error));
        referdata.setVisibility(View.VISIBLE);
    	if(_animaition.isRunning()) {
    		_animaition.stop();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs in onResume and not in onCreate, so the list is refetched each time the user comes
    	// back to this screen.
    	initData();
    }
    
    /**
     * method desc：加载数据
     */
    private void initData() {
    	// Views are looked up again and the animation restarted on every call, including from the
    	// refresh button, so the loading state always starts from the same appearance.
    	loaddata = (View) findViewById(R.id.loaddata);
    	loaddata.setVisibility(View.VISIBLE);
    	img_error = (ImageView) findViewById(R.id.img_error);
        img_error.setVisibility(View.GONE);
        progressBar1 = (ImageView) findViewById(R.id.progressBar1);
        message = (TextView) findViewById(R.id.message);
        referdata = (Button) findViewById(R.id.referdata);
        referdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	initData();
            }
        });
        // The spinner's background must be an AnimationDrawable, or this cast fails.
        _animaition = (AnimationDrawable)progressBar1.getBackground();
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
		loadDataAddress();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes addressList, the list the current adapter was built from,
				// so the row and the entry match.
				PaymentAddressEntry entry = addressList.get(position);
				setAddressDefult(entry.hmid);
			}
        });
    }
    
    @SuppressLint("ResourceAsColor")
	private void loadDataAddress() {
    	// The member id goes into the URL template, and a millisecond timestamp is appended so
    	// each request URL is different.
    	http.send(HttpRequest.HttpMethod.GET, Tmessage.MYPAYADDRESS.replace("{memberID}",userID)+"&t="+System.currentTimeMillis(),
    			new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadDataEnd();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result);
							String code = obj.getString("code");
							// Only "000000" is treated as success; any other code shows the error
							// state and a toast.
							if("000000".equals(code)) {
								// A new list is built, and the adapter below is created from it,
								// so the click handler's addressList.get(position) reads the same
								// list the rows show.
								addressList = new ArrayList<PaymentAddressEntry>();
								JSONArray array = obj.getJSONArray("datas");
								for (int i = 0; i< array.length(); i++) {
									JSONObject objm = array.getJSONObject(i);
									PaymentAddressEntry entry = new PaymentAddressEntry();
									// getString throws JSONException when a field is missing, so a
									// single incomplete entry sends the whole load to the error
									// state.
									entry.UnitNo = objm.getString("UnitNo");
									entry.builde = objm.getString("builde");
									entry.hmid = objm.getString("hmid");
									entry.houseNo = objm.getString("houseNo");
									entry.isDefault = objm.getString("isDefault");
									entry.nickName = objm.getString("nickName");
									entry.phone = objm.getString("phone");
									entry.wyName = objm.getString("wyName");
									entry.xhid = objm.getString("xhid");
									entry.xqName = objm.getString("xqName");
									addressList.add(entry);
								}
								adapter = new AddressAdapter(addressList);
								listview.setAdapter(adapter);
								if(_animaition.isRunning()) {
									_animaition.stop();
								}
								// Hides the loading overlay only after the new adapter is set.
								loaddata.setVisibility(View.GONE);
							}else {
								loadDataEnd();
								Toast.makeText(HistoyAddressListActivity.this, "获取地址数据失败!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadDataEnd();
						}
					}
		});
	}
    
    /**
	 * method desc：设置默认
	 */
	private void setAddressDefult(String ID) {
		// Fills both the member id and the address hmid into the template, and appends a timestamp
		// as the list request does.
		String req_path = Tmessage.PAYMENT_ADDRESS_SET_DEFAULT
				.replace("{memberID}", userID)
				.replace("{hmid}",ID)+"&t="+System.currentTimeMillis();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, req_path,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(HistoyAddressListActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Any HTTP success closes the screen; the response body is not checked.
						finish();
					}
		});
	}
    
    /**
     * 
     * 缴费地址列表adapter
     *
     */
	private class AddressAdapter extends BaseAdapter {
		
		/**
		 * List that the rows are drawn from, set once by the constructor; a reload creates a new
		 * adapter.
		 */
		List<PaymentAddressEntry> sjList;
		
		public AddressAdapter(List<PaymentAddressEntry> sjList) {
			this.sjList = sjList;
		}

		@Override
		public int getCount() {
			return sjList.size();
		}

		@Override
		public PaymentAddressEntry getItem(int position) {
			return sjList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PaymentAddressEntry entry = sjList.get(position);
			Log.v("索引值适配:====================", sjList.size()+"==========="+position);
			AddressHolder holder;
			// Inflates and caches the row's views only when no recycled view is given; recycled
			// rows reuse the holder stored in the tag.
			if(convertView == null){
				holder = new AddressHolder();
				convertView = LayoutInflater.from(HistoyAddressListActivity.this).inflate(R.layout.address_item, null);
				holder.headinfo = (TextView) convertView.findViewById(R.id.headinfo);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.img_edit = (ImageView) convertView.findViewById(R.id.img_edit);
				holder.img_edit.setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				holder = (AddressHolder) convertView.getTag();
			}
			holder.headinfo.setText(entry.nickName+"  "
						+"  "+entry.phone+" "+entry.wyName);
			holder.address.setText(entry.xqName+"   "+entry.builde
					+"楼/栋"+entry.UnitNo+"单元"+entry.houseNo+"号");
			// An isDefault value of "Y" colours the row's two text lines dark green.
			if("Y".equals(entry.isDefault)) {
				holder.headinfo.setTextColor(Color.parseColor("#006400"));
				holder.address.setTextColor(Color.parseColor("#006400"));
			}
			return convertView;
		}
	}
	/**
	 * Caches a row's child views in its tag, so getView does not call findViewById again for
	 * recycled rows.
	 */
	class AddressHolder {
		public TextView headinfo;
		public TextView address;
		public ImageView img_edit;
	}
}
