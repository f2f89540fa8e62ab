/*
 * Each start command starts NotificationService again. START_STICKY asks the system to recreate
 * this service after it is killed, and onBind returns null, so clients cannot bind.
 */
package com.welbera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welbera.util.androidpn.client.NotificationService;

/**
 * Keeps the push connection alive: starts NotificationService.
 */
public class Service1 extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, NotificationService.class));
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
