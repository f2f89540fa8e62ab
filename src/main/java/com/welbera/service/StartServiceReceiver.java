/*
 * On every minute tick and after boot, looks through the running services for the notification
 * service by class name and starts Service1 when it is not running.
 */
package com.welbera.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)||intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			startServiceIfStopped(context);
		}
	}

	private void startServiceIfStopped(Context context){
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the name check sees the whole list.
		for(ActivityManager.RunningServiceInfo info: manager.getRunningServices(Integer.MAX_VALUE)){
			if("com.welbera.util.androidpn.client.NotificationService".equals(info.service.getClassName())){
				isServiceRunning = true;
			}
		}
		if (!isServiceRunning) {
			context.startService(new Intent(context, Service1.class));
		}
	}

}
