// Stand-in for Baidu push's PushManager (the push SDK is not on Maven Central). startWork binds this device as the
// push service would: it gives the app a user id and a channel id (made once, kept in the app's preferences) and
// delivers the bind to the app's manifest receivers by broadcast (action RECEIVE, method "method_bind", error_msg 0,
// content = the JSON {"response_params":{"appid","channel_id","user_id"}}); unbind delivers "method_unbind".
// Pushes themselves come as MESSAGE broadcasts (that is how a run or a test sends one). Plain stand-in written for
// this app's calls.
package com.baidu.android.pushservice;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class PushManager {

	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String PREFS = "baidu_push";
	private static final Random RANDOM = new Random();

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = prefs.getString("user_id", null);
		String channelId = prefs.getString("channel_id", null);
		if (userId == null || channelId == null) {
			userId = digits(18);
			channelId = digits(19);
			prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
		}
		try {
			JSONObject params = new JSONObject();
			params.put("appid", String.valueOf(Math.abs(String.valueOf(apiKey).hashCode())));
			params.put("channel_id", channelId);
			params.put("user_id", userId);
			JSONObject content = new JSONObject();
			content.put("request_id", digits(9));
			content.put("response_params", params);
			send(context, "method_bind", content);
		} catch (JSONException e) {
			Log.e("PushManager", "bind: " + e);
		}
	}

	/** Nothing runs in the background in this stand-in, so there is nothing to stop. */
	public static void stopWork(Context context) {
	}

	public static void unbind(Context context) {
		try {
			JSONObject content = new JSONObject();
			content.put("request_id", digits(9));
			send(context, "method_unbind", content);
		} catch (JSONException e) {
			Log.e("PushManager", "unbind: " + e);
		}
	}

	/** A RECEIVE broadcast to this app's own receivers (explicit package, so manifest receivers get it). */
	private static void send(Context context, String method, JSONObject content) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.toString().getBytes());
		context.sendBroadcast(intent);
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + RANDOM.nextInt(9));
		while (sb.length() < n) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
