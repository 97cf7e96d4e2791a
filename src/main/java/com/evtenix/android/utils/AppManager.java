/*
 * Keeps every activity registered through addActivity in one static stack, so finishAllActivity
 * can finish them all in one call.
 */
package com.evtenix.android.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity栈管理：退出程序时关闭所有打开的Activity
 */
public class AppManager {

	/**
	 * Static, so the stack is shared by all callers and holds strong references to registered
	 * activities until finishAllActivity clears it.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null) {
				activity.finish();
			}
		}
		// Clearing after finishing leaves an empty stack for screens opened afterwards.
		activityStack.clear();
	}

	/**
	 * 退出应用（关闭所有Activity，之后调用者还可以打开登录页）
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
