/*
 * Static helpers for date text, network and foreground checks, and pixel sizes.
 */
package com.evtenix.android.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtil {

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringDate() {
		// A new SimpleDateFormat is made per call because the class is not thread-safe; it uses
		// the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}

	/**
	 * 网络状态：0 无网络，1 WIFI，2 其他网络（手机网络等）
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Null means there is no active network; a network that is present but not connected also
		// gives 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	/**
	 * 本应用是否在前台
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested. getRunningTasks needs the GET_TASKS permission on older
		// Android, and on newer versions it returns only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		return cn != null && context.getPackageName().equals(cn.getPackageName());
	}

	/**
	 * 图片按屏幕宽度等比显示时的高度
	 */
	public static int getScreenPicHeight(int screenWidth, Bitmap bitmap) {
		// Multiplies before dividing to keep integer precision: a bitmap 800 wide and 600 high on
		// a 1080 px screen gives 600*1080/800 = 810.
		return bitmap.getHeight() * screenWidth / bitmap.getWidth();
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 instead of 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
