/*
 * An Application subclass that keeps process-wide state in public fields that other code reads and
 * writes: a network flag, the last location and its client, the WeChat pay result and an action
 * value. At startup it records itself as the shared instance, creates the database and web cache
 * directories, and registers a StartServiceReceiver for the minute tick broadcast. getInstance
 * hands out the recorded instance.
 */
package com.welbera.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.welbera.service.StartServiceReceiver;
import com.welbera.system.Tmessage;

import java.io.File;

public class SystemInfo extends Application {
	private static SystemInfo mInstance;
	public boolean netWorkConn = false;//网络是否可连接
	public BDLocation location = null;
	public LocationClient mLocationClient = null;
	public int wxPayResp = -10;//微信支付的结果值
	public int action = 0;
	public SystemInfo() {
		mInstance = this;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// 提前创建该目录初始化 bitmapUtils
		initLocationDirectory();
        // 每分钟的时间广播交给 StartServiceReceiver 处理
        IntentFilter dateFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        StartServiceReceiver receiver = new StartServiceReceiver();
        // ACTION_TIME_TICK is delivered only to receivers registered in code, so it is registered
        // here rather than declared.
        registerReceiver(receiver, dateFilter);
	}
	public static SystemInfo getInstance(){
		// Before Android creates the application, this makes one with new. That instance has not
		// gone through onCreate, so the directories and receiver are not set up by it.
		if(mInstance == null){
			mInstance = new SystemInfo();
		}
		return mInstance;
	}
	private void initLocationDirectory() {
		File mfile = new File(Tmessage.DBDirectory);
		// mkdirs also creates missing parent directories. Its result is not checked.
		if(!mfile.exists()){
			mfile.mkdirs();
		}
		
		File wfile = new File(Tmessage.WEBCache);
		if(!wfile.exists()){
			wfile.mkdirs();
		}
	}
	public PackageInfo getPackInfo(Context context) {  
        PackageManager manager = context.getPackageManager();  
        PackageInfo packageInfo = null;  
        try {  
            // Reads the package of the given context, not necessarily this application. It returns
            // null after printing the trace if the name is not found.
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return packageInfo;  
    } 
}
