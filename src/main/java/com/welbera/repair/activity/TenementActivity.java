/*
 * Shows the property service menu. onCreate wires the list clicks, then a background thread checks
 * the network, downloads a JSON array of services and parses it into mList. The thread reports the
 * outcome to mHandler, which runs on the main thread. It shows a toast for a network failure or an
 * empty response, or otherwise sets a TenementAdapter over mList. Clicks go by row position alone
 * and open one of six screens.
 */
package com.welbera.repair.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welbera.entry.TenementEntry;
import com.welbera.ui.AncementActivity;
import com.welbera.ui.CommonNumberActivity;
import com.welbera.ui.FeedBackActivity;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.UsefulUtils;
import com.welbera.widget.TenementAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业服务界面
 */
public class TenementActivity extends Activity {
	private final String TAG = TenementActivity.class.getSimpleName();
	private List<TenementEntry> mList;
	
	/**
	 * Message codes sent from the loading thread to mHandler.
	 */
	private final int NET_ERROR = 0;
	private final int RESP_ERROR = 1;
	private final int SUCCESS = 2;
	
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * may touch views. The worker assigns mList before sending SUCCESS, so the list is ready when
	 * this case runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(TenementActivity.this, "网络无法连接，请检查网络设置！", Toast.LENGTH_LONG).show();
				break;
			case RESP_ERROR:
				Toast.makeText(TenementActivity.this, "服务器响应失败！", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				TenementAdapter mAdapter = new TenementAdapter(TenementActivity.this, mList);
				mListView.setAdapter(mAdapter);
				break;
			default:
				break;
			}
		}
	};
	
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tenement_activity_layout);
		
		SuperTitleBar mSuperTitleBar = new SuperTitleBar(this);
		mSuperTitleBar.setTitle("物业");
		
		mListView = (ListView) findViewById(R.id.tenement_listview);
		intentPage();
		// A transparent selector hides the default press highlight on rows.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!UsefulUtils.isNetAvailable(TenementActivity.this)){
					mHandler.sendEmptyMessage(NET_ERROR);
					return;
				}
				String jsonStr = UsefulUtils.getStringFromUrl("http://www.data-host.example/app/wuye_data.json");
				// A body that is empty or only whitespace counts as a server failure.
				if(jsonStr.trim().equals("")){
					mHandler.sendEmptyMessage(RESP_ERROR);
				}else{
					mList = parseBySdk(jsonStr);
					mHandler.sendEmptyMessage(SUCCESS);
				}
			}
		}).start();
	}
	/**
	 * Rows 0 to 5 open fixed screens by position, whatever the downloaded list contains. Taps on
	 * rows past 5 do nothing.
	 */
	private void intentPage(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					Intent it_pro = new Intent(TenementActivity.this, RepairServerActivity.class);
					startActivity(it_pro);
					break;
				case 1:
					Intent it_feedback = new Intent(TenementActivity.this, FeedBackActivity.class);
					startActivity(it_feedback);
					break;
				case 2:
					Intent it_anucement = new Intent(TenementActivity.this, AncementActivity.class);
					startActivity(it_anucement);
					break;
				case 3:
					Intent it_common = new Intent(TenementActivity.this, CommonNumberActivity.class);
					startActivity(it_common);
					break;
				case 4:
					Intent it_life_payment = new Intent(TenementActivity.this, LifePaymentActivity.class);
					startActivity(it_life_payment);
					break;
				case 5:
					Intent it_measure = new Intent(TenementActivity.this, MeasureActivity.class);
					startActivity(it_measure);
					break;
				}
			}
		});
	}
	/**
	 * Json数据封装
	 * @param jsonStr
	 * @return
	 */
	private List<TenementEntry> parseBySdk(String jsonStr) {
		// On a JSONException, the services parsed before the error are returned, so SUCCESS may
		// show a short or empty list. Missing fields become empty strings through optString.
		List<TenementEntry> services = new ArrayList<TenementEntry>();
		try {
			JSONArray serviceArray = new JSONArray(jsonStr);
			int length = serviceArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject serviceObj = serviceArray.optJSONObject(i);
				TenementEntry service = new TenementEntry();
				String desc = serviceObj.optString("desc");
				String img = serviceObj.optString("img");
				String name = serviceObj.optString("name");
				
				service.setDesc(desc);
				service.setImg(img);
				service.setName(name);
				services.add(service);
			}
		} catch (JSONException e) {
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}
		return services;
	}
}
