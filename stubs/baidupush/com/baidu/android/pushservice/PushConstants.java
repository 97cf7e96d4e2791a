// Stand-in for Baidu push's PushConstants: the login type the app passes to PushManager.startWork.
// Plain stand-in written for this app's calls.
package com.baidu.android.pushservice;

public class PushConstants {

	/** Log in to the push service with the app's API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;

	private PushConstants() {
	}
}
