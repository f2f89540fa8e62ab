/*
 * On creation gives the device a lasting push user name and starts listening for push broadcasts.
 * It asks to be restarted if killed and offers no binding.
 */
package com.welbera.util.androidpn.client;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

/**
 * The push client's service. It keeps this device's push user name in client_preferences
 * (XMPP_USERNAME), which the login sends to the server through MESSAGE_USER, and registers
 * NotificationReceiver: a push arrives as the org.androidpn.client.SHOW_NOTIFICATION broadcast.
 */
public class NotificationService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences("client_preferences", MODE_PRIVATE);
		// Generated only when absent, so the name stays the same across restarts; a UUID without
		// dashes is 32 hex characters.
		if (!prefs.contains("XMPP_USERNAME")) {
			prefs.edit().putString("XMPP_USERNAME", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
		registerReceiver(new NotificationReceiver(), new IntentFilter("org.androidpn.client.SHOW_NOTIFICATION"), RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only in started mode.
		return null;
	}
}
