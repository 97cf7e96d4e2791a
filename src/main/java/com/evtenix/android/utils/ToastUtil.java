/*
 * Shows short-lived on-screen messages through Android's Toast, from plain text, a string resource
 * id, or two fixed resource messages (network unavailable, SD card invalid). Every overload uses
 * the same stored application context. The showTime overloads pass the duration straight to
 * Toast.makeText.
 */
package com.evtenix.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.evtenix.android.R;
import com.evtenix.android.activity.ApplicationProxy;

public class ToastUtil {
	/**
	 * Read once when the class is first used, so ApplicationProxy's app must already exist by
	 * then; the application context, unlike an activity, stays valid for the whole process.
	 */
	private static Context sContext = ApplicationProxy.getApp().getApplicationContext();

	public static void showToast(String info) {
		Toast.makeText(sContext, info, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String info, int showTime) {
		Toast.makeText(sContext, info, showTime).show();
	}

	public static void showNoNetworkToast() {
		Toast.makeText(sContext, sContext.getString(R.string.msg_network_unavailable), Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int strId) {
		Toast.makeText(sContext, sContext.getString(strId), Toast.LENGTH_SHORT).show();
	}

	public static void showNoNetworkToast(int showTime) {
		Toast.makeText(sContext, sContext.getString(R.string.msg_network_unavailable), showTime).show();
	}

	public static void showNoSDcardToast() {
		Toast.makeText(sContext, sContext.getString(R.string.sdcard_invalid), Toast.LENGTH_SHORT).show();
	}

	public static void showNoSDcardToast(int showTime) {
		Toast.makeText(sContext, sContext.getString(R.string.sdcard_invalid), showTime).show();
	}
}
