/*
 * Handles push broadcasts whose message extra carries JSON with a lable code, storing the embedded
 * content in the local database before notifying the user. onReceive opens the database into db,
 * then dispatches on lable to one of three save methods. Each parses the content object into an
 * entity and returns it, and its title and text replace the broadcast's. Notifications go out
 * through Notifier and through notification, whose tap target is chosen by lable, but only when
 * SystemSettingActivity.readMessage returns true.
 */
package com.welbera.util.androidpn.client;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.welbera.entry.ContentEntry;
import com.welbera.entry.MessageEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.GrabSingleActivity;
import com.welbera.ui.MainActivity;
import com.welbera.ui.R;
import com.welbera.ui.SystemSettingActivity;
import com.welbera.ui.shangjia.ManagerOrederActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver that handles push notification messages from the server.
 * This will display the notification message in the Notification Bar.
 */

public final class NotificationReceiver extends BroadcastReceiver {
	/**
	 * Evaluates to Androidpn_NotificationReceiver.
	 */
	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);
	/**
	 * Opened again on each matching broadcast; the save methods use it, so they must run after
	 * onReceive assigns it.
	 */
	private DbUtils db;

	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "NotificationReceiver.onReceive()...");
		String action = intent.getAction();
		Log.d(LOGTAG, "action=" + action);

		// Broadcasts with any other action are ignored.
		if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
			String notificationId = intent
					.getStringExtra("NOTIFICATION_ID");
			String notificationApiKey = intent
					.getStringExtra("NOTIFICATION_API_KEY");
			String notificationTitle = intent
					.getStringExtra("NOTIFICATION_TITLE");
			String notificationMessage = intent
					.getStringExtra("NOTIFICATION_MESSAGE");
			String notificationUri = intent
					.getStringExtra("NOTIFICATION_URI");
			db = DbUtils.create(context, Tmessage.DBDirectory,
					Tmessage.DBName);
			Log.d(LOGTAG, "notificationId=" + notificationId);
			Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
			Log.e(LOGTAG, "notificationMessage=" + notificationMessage);
			Log.d(LOGTAG, "notificationUri=" + notificationUri);
			try {
				Log.e(LOGTAG, "接收到新的消息========" + notificationMessage);
				String lable = null;
				// A message that is not valid JSON, lacks lable, or has a content value that is
				// not an object throws JSONException; the catch below then drops the broadcast
				// with no notification.
				JSONObject obj = new JSONObject(notificationMessage);
				lable = obj.getString("lable");
				// Labels other than 1002, 1003 and 1004 keep the broadcast's own title and
				// message.
				if ("1003".equals(lable)) {
					MessageEntry entry = saveMessageData(obj.getJSONObject(
							"content").toString());
					if (entry != null) {
						notificationTitle = entry.title;
						notificationMessage = entry.content;
					}
				} else if ("1002".equals(lable)) {
					ContentEntry grabEntry = saveGrabSingleData(obj
							.getJSONObject("content").toString());
					if (grabEntry != null) {
						notificationTitle = grabEntry.title;
						notificationMessage = grabEntry.msg;
					}
				} else if ("1004".equals(lable)) {
					ContentEntry orderEntry = saveOrderData(obj
							.getJSONObject("content").toString());
					if (orderEntry != null) {
						notificationTitle = orderEntry.title;
						notificationMessage = orderEntry.msg;
					}
					// Only 1004 notifies here regardless of the setting; when readMessage also
					// returns true, Notifier is called again below.
					Notifier notifier = new Notifier(context);
					notifier.notify(notificationId, notificationApiKey,
							notificationTitle, notificationMessage,
							notificationUri);
					Log.e("店主订单通知提醒", "+++++++++++++" + notificationId + "+++++"
							+ notificationTitle + "+++++" + notificationMessage);
				}

				if (SystemSettingActivity.readMessage(context)) {
					Notifier notifier = new Notifier(context);
					notifier.notify(notificationId, notificationApiKey,
							notificationTitle, notificationMessage,
							notificationUri);
					Log.e("消息通知提醒", "+++++++++++++" + notificationId + "+++++"
							+ notificationTitle + "+++++" + notificationMessage);
					// 1004 opens ManagerOrederActivity and 1002 GrabSingleActivity; anything else
					// passes null, so notification falls back to MainActivity.
					if ("1004".equals(lable)) {
						notification(context, notificationTitle,
								notificationMessage, new Intent(context,
										ManagerOrederActivity.class));
					} else if ("1002".equals(lable)) {
						notification(context, notificationTitle,
								notificationMessage, new Intent(context,
										GrabSingleActivity.class));
					} else {
						notification(context, notificationTitle,
								notificationMessage, null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtils.e("消息数据格式错误！");
			}
		}
	}

	/**
	 * Returns null only if the string is not a JSON object; if a later field is missing, saving is
	 * skipped and the partly filled entry is still returned, so its title or content may be null.
	 */
	private MessageEntry saveMessageData(String messg) {
		MessageEntry entry = null;
		try {
			JSONObject obj = new JSONObject(messg);
			entry = new MessageEntry();
			entry.title = obj.getString("title");
			entry.content = obj.getString("msg");
			entry.addtime = (obj.getString("addtime"));

			// A database failure is only logged and the entry still returned, so the notification
			// shows even when nothing was stored.
			try {
				db.save(entry);
			} catch (DbException e) {
				e.printStackTrace();
				LogUtils.e("保存消息数据失败！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("消息数据格式错误！");
		}
		return entry;

	}

	/**
	 * Reads expressId where saveOrderData reads runwaterId; otherwise both fill the same
	 * ContentEntry fields in the same way.
	 */
	private ContentEntry saveGrabSingleData(String message) {
		ContentEntry content = null;
		try {
			JSONObject contentObj = new JSONObject(message);
			content = new ContentEntry();
			content.businessAddress = contentObj.getString("businessAddress");
			content.consignee = contentObj.getString("consignee");
			content.count = contentObj.getInt("count");
			content.expressId = contentObj.getString("expressId");
			content.goalAddress = contentObj.getString("goalAddress");
			content.isSendedName = contentObj.getString("isSendedName");
			content.msg = contentObj.getString("msg");
			content.orderId = contentObj.getString("orderId");
			content.phone = contentObj.getString("phone");
			content.title = contentObj.getString("title");
			content.totalPrice = contentObj.getString("totalPrice");
			// 删除以前的记录
			try {
				// Clearing the table first keeps at most one ContentEntry, and since orders use
				// the same class, a grab message replaces a stored order and vice versa. A failed
				// delete is logged and saving still goes ahead.
				db.deleteAll(ContentEntry.class);
			} catch (DbException e) {
				e.printStackTrace();
				Log.e("抢单消息", "删除失败");
			}
			try {
				db.save(content);
			} catch (DbException e) {
				e.printStackTrace();
				LogUtils.e("保存抢单消息数据失败！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("抢单消息数据格式错误！");
		}
		return content;

	}

	private ContentEntry saveOrderData(String message) {
		ContentEntry content = null;
		try {
			JSONObject contentObj = new JSONObject(message);
			content = new ContentEntry();
			content.businessAddress = contentObj.getString("businessAddress");
			content.consignee = contentObj.getString("consignee");
			content.count = contentObj.getInt("count");
			content.runwaterId = contentObj.getString("runwaterId");
			content.goalAddress = contentObj.getString("goalAddress");
			content.isSendedName = contentObj.getString("isSendedName");
			content.msg = contentObj.getString("msg");
			content.orderId = contentObj.getString("orderId");
			content.phone = contentObj.getString("phone");
			content.title = contentObj.getString("title");
			content.totalPrice = contentObj.getString("totalPrice");
			// 删除以前的记录
			try {
				db.deleteAll(ContentEntry.class);
			} catch (DbException e) {
				e.printStackTrace();
				Log.e("订单消息", "删除失败");
			}
			try {
				db.save(content);
			} catch (DbException e) {
				e.printStackTrace();
				LogUtils.e("保存订单消息数据失败！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("订单消息数据格式错误！");
		}
		return content;

	}

	private void notification(Context context, String title, String content,
			Intent intentTo) {
		// MainActivity is the default target and a non-null intentTo replaces it; both use request
		// code 0 and flags 0, so a matching existing PendingIntent is reused as it is.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), 0);
		if (intentTo != null) {
			contentIntent = PendingIntent.getActivity(context, 0, intentTo, 0);
		}
		// The vibrate pattern {0, 500} starts with no delay and vibrates for 500 ms.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(content)
				.setVibrate(new long[] { 0, 500 })
				.setTicker("TickerText:您有新短消息，请注意查收！")
				.setContentIntent(contentIntent);

		NotificationManager mNotifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from the clock, so calls in different milliseconds get different ids and
		// stack instead of replacing each other.
		mNotifiManager.notify((int) (System.currentTimeMillis()),
				mBuilder.build());
		Log.e("发送消息", "^^^^^^^^^^^^^^^消息提醒成功!&&&&&&&&&&&&&&&&&");
	}

}
