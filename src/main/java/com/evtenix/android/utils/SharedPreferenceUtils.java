/*
 * Reads and writes app settings in one private SharedPreferences file named "evtenix". The file is
 * opened through ApplicationProxy.getApp() on every call, so callers need no Context, but that app
 * object must exist before any call. Getters fall back to "" or false for keys never saved.
 */
package com.evtenix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtenix.android.activity.ApplicationProxy;

/**
 * 应用配置的读写（登录信息、设置、接口缓存），都存在同一个SharedPreferences文件里，
 * 通过ApplicationProxy.getApp()取得Context，调用时不用传Context
 */
public class SharedPreferenceUtils {

	private static final String PREFERENCE_NAME = "evtenix";

	/**
	 * Nothing is cached here, so each read or write fetches the preferences from the application
	 * object again.
	 */
	private static SharedPreferences getPreferences() {
		return ApplicationProxy.getApp().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回""
	 */
	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		// commit writes to disk before it returns, so a value set here can be read back at once,
		// even right after a restart.
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * 没有保存过时返回false
	 */
	public static boolean getBoolean(String key) {
		// A key stored with a different type makes SharedPreferences throw ClassCastException here
		// rather than return the default.
		return getPreferences().getBoolean(key, false);
	}

	public static void setBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
