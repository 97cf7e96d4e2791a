// Stand-in for xUtils 2.x LogUtils: debug logging to android.util.Log, tagged with the calling class.
// Written for this app's calls.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static boolean allowD = true;

	private LogUtils() {
	}

	public static void d(String content) {
		if (!allowD) {
			return;
		}
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String tag = caller.getClassName();
		Log.d(tag.substring(tag.lastIndexOf('.') + 1), String.valueOf(content));
	}
}
