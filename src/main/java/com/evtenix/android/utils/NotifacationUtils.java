/*
 * Posts a short-lived new-message alert. The ticker shows the given message with a fixed title and
 * text, the default sound and vibration play, and a tap opens MainActivity. The same notification
 * is cancelled 800 ms later, and the calling thread is blocked during that time.
 */
package com.evtenix.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evtenix.android.R;
import com.evtenix.android.activity.MainActivity;

/**
 * 通知栏工具
 * 
 */
public class NotifacationUtils {

	/**
	 * 显示默认的消息提示框
	 */
	public static void showNotif(Context context, String message) {
		// Get a reference to the NotificationManager:
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();

		// Instantiate the Notification:
		Notification notification = new Notification();

		// Define the Notification's expanded message and Intent:
		CharSequence contentTitle = "新消息";
		CharSequence contentText = "您有新消息了";

		// Auto-cancel removes the notification when tapped; only-alert-once stops the sound from
		// repeating on update.
		notification.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE;

		notification.icon = R.drawable.logo_icon;
		notification.tickerText = message;
		notification.when = when;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;

		// The null intent here is replaced by the contentIntent assigned below.
		notification.setLatestEventInfo(context, contentTitle, contentText,
				null);

		Intent notificationIntent = new Intent(context, MainActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		// R.string.app_name serves as the fixed id, so each call replaces the previous
		// notification and cancel targets the same one.
		notificationManager.notify(R.string.app_name, notification);

		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notificationManager.cancel(R.string.app_name);
	}

}
