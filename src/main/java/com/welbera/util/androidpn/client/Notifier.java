/*
 * Builds a notification for one pushed message and posts it, with a tap action chosen from the
 * uri. On Android 8 and later it first makes sure the notification channel exists.
 */
package com.welbera.util.androidpn.client;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welbera.ui.R;
import com.welbera.util.EmptyUtil;

/**
 * Posts a pushed message in the notification bar; tapping it opens its uri, or the app.
 */
public class Notifier {
	private static final String CHANNEL = "push";
	private final Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	public void notify(String notificationId, String apiKey, String title, String message, String uri) {
		// A null or empty uri opens the app's launcher activity; any other uri is parsed and
		// opened with ACTION_VIEW by whichever app handles it.
		Intent intent = EmptyUtil.isEmpty(uri)
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8; creating one whose id already exists leaves that
		// channel in place, so repeating this on each call adds nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
		}
		// FLAG_IMMUTABLE is required from Android 12, and setAutoCancel removes the notification
		// once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(message).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// The id comes from the clock, so each message gets its own entry instead of replacing the
		// last, unless two arrive in the same millisecond.
		manager.notify((int) System.currentTimeMillis(), builder.build());
	}
}
