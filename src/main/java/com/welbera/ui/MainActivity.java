/*
 * Hosts five tab activities under a radio-button bar and keeps a shared SystemInfo instance
 * updated with network connectivity and the selected tab. On creation it also starts Service1 and
 * runs an update check. The selected tab is held in currentTab and mirrored into
 * SystemInfo.action, and onRestart reads action back, so another screen can change the tab while
 * this one is stopped. Checking a radio button drives the TabHost through onCheckedChanged;
 * setAction only checks a button and relies on that callback to switch the tab.
 */
package com.welbera.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.UpdateAppManager;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private RadioButton btn1,btn2,btn3,btn4,btn_index;
	private TabHost mHost;
	private SystemInfo sytemInfo;
	private BroadcastReceiver connectionReceiver=null;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.main_layout);  
        // The index extra picks the starting tab and defaults to 0; values 0 to 4 match the
        // buttons in setAction, and any other value checks no button.
        currentTab = getIntent().getIntExtra("index", 0);
        // The same SystemInfo object other screens use; this class reads and writes its
        // netWorkConn, action and mLocationClient fields.
        sytemInfo = SystemInfo.getInstance();
        mHost = getTabHost();  
        // The tags added here must match those passed to setCurrentTabByTag in onCheckedChanged.
        mHost.addTab(mHost.newTabSpec("index").setIndicator("index").setContent(new Intent(this, IndexActivity.class)));  
        mHost.addTab(mHost.newTabSpec("ONE").setIndicator("ONE").setContent(new Intent(this, PersonCenterActivity.class)));
        mHost.addTab(mHost.newTabSpec("TWO").setIndicator("TWO").setContent(new Intent(this, OrderListActivity.class)));  
        mHost.addTab(mHost.newTabSpec("THREE").setIndicator("THREE").setContent(new Intent(this, ShouCangActivity.class)));  
        mHost.addTab(mHost.newTabSpec("FOUR").setIndicator("FOUR").setContent(new Intent(this,SystemSettingActivity.class)));  
        radioGroup = (RadioGroup)findViewById(R.id.main_radio);
        // The listener is registered before setAction, so the initial check also switches the
        // visible tab.
        radioGroup.setOnCheckedChangeListener(this);
        btn1 = (RadioButton)findViewById(R.id.radio_button1);
        btn2 = (RadioButton)findViewById(R.id.radio_button2);
        btn3 = (RadioButton)findViewById(R.id.radio_button3);
        btn4 = (RadioButton)findViewById(R.id.radio_button4);
        btn_index = (RadioButton)findViewById(R.id.radio_index);
        setAction();
        connectionReceiver = new BroadcastReceiver() {
        	 @Override
	            public void onReceive(Context context, Intent intent) {
	                ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	                NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	                // The network counts as connected when either the mobile or the Wi-Fi network
	                // reports connected; a null NetworkInfo counts as not connected.
	                if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
	                	Log.i("netConn...", "unconnect");
	                	sytemInfo.netWorkConn=false;
	                } else {
	                	sytemInfo.netWorkConn=true;
	                }
	            }
		};
		IntentFilter intentFilter = new IntentFilter();
		//拦截的来源：网络状态发生变化
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		//注册接受者
        registerReceiver(connectionReceiver, intentFilter);
        
        Intent i = new Intent();
        i.setClass(this, Service1.class);
        startService(i);
        UpdateAppManager updateManager = new UpdateAppManager(this);
        // Runs every time this activity is created.
        updateManager.checkUpdateInfo();
    }
    private int currentTab=0;
    /**
     * Maps currentTab to a button: 0 is the index button and 1 to 4 are buttons one to four.
     * Checking a button fires onCheckedChanged, which switches the tab; re-checking a button that
     * is already checked fires nothing.
     */
    private void setAction(){
    	if(currentTab==0){
    		btn_index.setChecked(true);
    	}else if(currentTab==1){
    		btn1.setChecked(true);
    	}else if(currentTab==2){
    		btn2.setChecked(true);
    	}else if(currentTab==3){
    		btn3.setChecked(true);
    	}else if(currentTab==4){
    		btn4.setChecked(true);
    	}
    }
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {  
        case R.id.radio_index:  
        	mHost.setCurrentTabByTag("index");
        	currentTab=0;
            break;  
        case R.id.radio_button1:  
        	mHost.setCurrentTabByTag("ONE");
        	currentTab=1;
            break;  
        case R.id.radio_button2:  
           
			// Tabs TWO and THREE only open when getUserInfo with true returns data; otherwise
			// neither the visible tab nor currentTab changes.
			if(AppSharePreferencesUtil.getUserInfo(this,true)!=null){
				mHost.setCurrentTabByTag("TWO");
				currentTab=2;
			}
            break;  
        case R.id.radio_button3:  
            
			if(AppSharePreferencesUtil.getUserInfo(this,true)!=null){
				mHost.setCurrentTabByTag("THREE");
				currentTab=3;
			}
            break;  
        case R.id.radio_button4:  
        	mHost.setCurrentTabByTag("FOUR");
        	currentTab=5;
            break;          
        }  
		// Written after every check so other screens can read which tab was chosen.
		sytemInfo.action = currentTab;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		 // When action changed while this activity was stopped, the matching button is checked.
		 // The reset to 0 comes after setAction, because the callback that setAction triggers
		 // writes action again first.
		 if(currentTab!=sytemInfo.action){
			 currentTab = sytemInfo.action;
			 setAction();
			 sytemInfo.action=0;
		 }
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key down. From the home tab it asks before exiting; from any other
		// tab it returns to tab 0. The default handling never runs for back.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(currentTab == 0){
					onExit();
					
				}else{
					currentTab = 0;
					setAction();
				}
				return true;
			
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Cancel only closes the dialog; confirm calls closeSystem.
	 */
	private void onExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setIcon(R.drawable.exit_dlg);  
        builder.setTitle("退出");  
        builder.setMessage("您确定要退出系统吗？");  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) { 
            	
            }  
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	closeSystem();
            }  
        });  
        AlertDialog alertDialog = builder.create();  
        alertDialog.show();
	}
	//退出系统
	protected void closeSystem(){
		// Order of shutdown: unregister the receiver, finish, stop the location client if one
		// exists, then kill the process, after which nothing else runs.
		if(connectionReceiver!=null)
			unregisterReceiver(connectionReceiver);
		finish();
		if(sytemInfo.mLocationClient!=null)
			sytemInfo.mLocationClient.stop();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
