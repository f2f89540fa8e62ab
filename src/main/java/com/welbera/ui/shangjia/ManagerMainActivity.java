/*
 * Merchant console: a TabActivity with two tabs, TWO for ManagerOrederActivity and FOUR for
 * ManagerSettingActivity, switched through a four-button RadioGroup. aticon records which button
 * was chosen; setAction turns it back into a checked button, and that check drives the tab change
 * through onCheckedChanged. onCreate also registers a connectivity receiver that keeps
 * SystemInfo.netWorkConn current, starts Service1 and runs the update check. closeSystem undoes
 * the receiver and ends the process.
 */
package com.welbera.ui.shangjia;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.welbera.service.Service1;
import com.welbera.ui.R;
import com.welbera.ui.SystemInfo;
import com.welbera.util.UpdateAppManager;

/**
 * 商家
 * */
public class ManagerMainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{

	private TabHost mHost;
	private RadioGroup radioderGroup;
	private RadioButton btn1;
	private RadioButton btn2;
	private RadioButton btn3;
	private RadioButton btn4;
	private SystemInfo sytemInfo;
	private	BroadcastReceiver connectionReceiver = null;
	private int aticon = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_main_layout);
		Intent intent = getIntent();
		// The "TWO" extra defaults to 0, which setAction maps to no button, so the field's initial
		// 1 is always replaced.
		aticon = intent.getIntExtra("TWO", 0);
		sytemInfo = SystemInfo.getInstance();
		mHost = this.getTabHost();
		// 返回到待配的页面
		mHost.addTab(mHost.newTabSpec("TWO")
				.setIndicator("TWO")
				.setContent(
						new Intent(this, ManagerOrederActivity.class)));
		
		mHost.addTab(mHost.newTabSpec("FOUR")
				.setIndicator("FOUR")
				.setContent(
						new Intent(this, ManagerSettingActivity.class)));	//id: 我
		
		radioderGroup = (RadioGroup) findViewById(R.id.main_radio);
		// The listener is attached before setAction, so the button that setAction checks also
		// triggers the matching tab switch.
		radioderGroup.setOnCheckedChangeListener(this);
		btn1 = (RadioButton)findViewById(R.id.radio_button1);
		btn2 = (RadioButton)findViewById(R.id.radio_button2);
		btn3 = (RadioButton)findViewById(R.id.radio_button3);
		btn4 = (RadioButton)findViewById(R.id.radio_button4);
		setAction();
		
				connectionReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Reports offline only when mobile and Wi-Fi are each absent or not
						// connected; for example, Wi-Fi connected with no mobile info gives true.
						ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo mobNetInfo = connectMgr
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo wifiNetInfo = connectMgr
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
							// 没有连接到网络
							Log.i("netConn...", "unconnect");
							sytemInfo.netWorkConn = false;
						} else {
							sytemInfo.netWorkConn = true;
						}
					}
				};
				// 注册网络状态监听广播
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				// The receiver is unregistered only in closeSystem.
				registerReceiver(connectionReceiver, intentFilter);
				
				Intent intentService = new Intent(this, Service1.class);
				startService(intentService);
				
				// 版本软件升级模块
				UpdateAppManager updateManager = new UpdateAppManager(this);
				updateManager.checkUpdateInfo();

	}
	
	private void setAction(){
		// Only values 1 to 4 check a button; any other value leaves the selection unchanged.
		if (aticon==1) {
			btn1.setChecked(true);
		}else if (aticon==2) {
			btn2.setChecked(true);
		}else if (aticon==3) {
			btn3.setChecked(true);
		}else if (aticon==4) {
			btn4.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switches the tab by tag and records aticon for the back-key handling.
		switch (checkedId) {
		case R.id.radio_button1:
			mHost.setCurrentTabByTag("ONE");
			aticon = 1;
			break;
		case R.id.radio_button2:
			mHost.setCurrentTabByTag("TWO");
			aticon = 1;
			break;
		case R.id.radio_button3:
			mHost.setCurrentTabByTag("THREE");
			aticon = 3;
			break;
		case R.id.radio_button4:
			mHost.setCurrentTabByTag("FOUR");
			aticon = 4;
			break;

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The back key's down event is always consumed, so it never reaches super here; other keys
		// and actions pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			if (aticon != 1) {
				// The console's first tab is TWO, behind the second button, which sets aticon to 1.
				aticon = 2;
				setAction();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	/**
	 * 程序结束回调用的方法
	 */
	protected void closeSystem() {

		// Unregisters the receiver registered in onCreate, then finishes the activity.
		if (connectionReceiver != null) {
			//注销监听
			unregisterReceiver(connectionReceiver);
		}
		finish();
		// Stops the location client, if one exists, before the process is killed.
		if(null != sytemInfo.mLocationClient)
			sytemInfo.mLocationClient.stop();
		// 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

}
