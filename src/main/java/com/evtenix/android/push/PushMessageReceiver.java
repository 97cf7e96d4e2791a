/*
 * Handles raw broadcasts from the Baidu push service by their action. A pass-through message is
 * only logged. A successful bind result is parsed from the JSON bytes in the "content" extra, and
 * its push user id and channel id are sent to the SAVE_BAIDU_ID endpoint with a GET request,
 * together with the stored user type and user id. A notification click opens MainActivity or
 * WelcomeActivity, passing the notification title, the content and index 2. The choice between
 * those two screens comes from isServiceStarted, which scans the running services for one in this
 * app's package.
 */
package com.evtenix.android.push;

import com.evtenix.android.utils.Constants;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.WelcomeActivity;
import com.evtenix.android.utils.SharedPreferenceUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Log tag for the debug and info lines in onReceive; the bind-parse error uses its own literal
	 * tag.
	 */
	public static final String TAG = PushMessageReceiver.class
			.getSimpleName();
	AlertDialog.Builder builder;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		// Each branch matches one of three push-service action strings; any other action gets only
		// the first log line.
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {

			// Pass-through messages are only logged here; nothing is shown or forwarded.
			String message = intent.getExtras().getString("message_string");
			Log.i(TAG, "onMessage: " + message);
			String customContentString = intent
					.getStringExtra("extra_extra_custom_content");
			Log.d(TAG, "EXTRA_EXTRA = " + customContentString);

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {

			// Names the request this result answers; only "method_bind" is handled, and other
			// methods are ignored.
			String method = intent.getStringExtra("method");

			// Defaults to 0 when the extra is absent, so a missing error code takes the success
			// path.
			int errorCode = intent.getIntExtra("error_msg", 0);

			// Stays empty when there is no "content" extra; new JSONObject("") then throws, and
			// the catch below logs it without registering.
			String content = "";
			if (intent.getByteArrayExtra("content") != null) {
				// Decodes the bytes with the platform default charset.
				content = new String(intent.getByteArrayExtra("content"));
			}

			if ("method_bind".equals(method)) {

				// 0 表示百度推送绑定成功
				if (errorCode == 0) {

					try {

						// Expects {"response_params":{"appid":…,"channel_id":…,"user_id":…}}; a
						// missing object or key throws JSONException, which skips the server call.
						JSONObject jsonContent = new JSONObject(content);

						JSONObject params = jsonContent
								.getJSONObject("response_params");

						// The value is discarded, but the call still makes "appid" a required key.
						params.getString("appid");

						String channelid = params
								.getString("channel_id");

						String userid = params.getString("user_id");

						// Builds five query parameters: userType and userId from stored
						// preferences, baiduId as the push user id, baiduChannel as the channel
						// id, and device fixed at "1".
						HttpUtils httpUtils = new HttpUtils();
						RequestParams requestParams = new RequestParams();
						requestParams.addQueryStringParameter("userType",
								SharedPreferenceUtils.getString("userType"));
						requestParams.addQueryStringParameter("userId",
								SharedPreferenceUtils.getString("userId"));
						requestParams.addQueryStringParameter("baiduId",
								userid);
						requestParams.addQueryStringParameter("baiduChannel",
								channelid);
						requestParams.addQueryStringParameter("device", "1");

						// The request is asynchronous, and both callbacks are empty, so neither
						// failure nor success changes any state or triggers a retry.
						httpUtils.send(HttpRequest.HttpMethod.GET, Constants.SAVE_BAIDU_ID, requestParams, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
							}
						});

					} catch (JSONException e) {
						Log.e("PushDemoActivity", "Parse bind json infos error: " + e);
					}

				} else if (errorCode == 30607) {

					// Error 30607 is only logged; no rebind or server call follows.
					Log.d("Bind Fail", "update channel token-----!");
				}

			}
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {

			// toUri(0) puts the action and all extras into the log line.
			Log.d(TAG, "intent=" + intent.toUri(0));

			String customContentString = intent
					.getStringExtra("extra_extra_custom_content");
			Log.d(TAG, "EXTRA_EXTRA = " + customContentString);
			// If any service of this package is running, the user goes straight to MainActivity;
			// otherwise the app enters through WelcomeActivity.
			if (isServiceStarted(context, context.getPackageName())) {

				Intent i = new Intent();
				// NEW_TASK is required because a receiver context is not an activity; CLEAR_TOP
				// reuses an existing MainActivity and finishes the activities above it.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(context, MainActivity.class);
				i.putExtra("index", 2);
				String str_title = intent
						.getStringExtra("notification_title");
				i.putExtra("notification_title", str_title);
				String str_content = intent
						.getStringExtra("notification_content");
				i.putExtra("notification_content", str_content);
				context.startActivity(i);

			} else {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The application context is used here, with the same title, content and index
				// extras as the MainActivity branch.
				i.setClass(context.getApplicationContext(),
						WelcomeActivity.class);
				String str_title = intent
						.getStringExtra("notification_title");
				i.putExtra("notification_title", str_title);
				String str_content = intent
						.getStringExtra("notification_content");
				i.putExtra("notification_content", str_content);
				i.putExtra("index", 2);
				context.getApplicationContext().startActivity(i);
			}
		}
	}

	/**
	 * Returns true at the first running service whose component package exactly equals
	 * packageName; with no match, or on SecurityException, it returns false.
	 */
	public static boolean isServiceStarted(Context context,
			String packageName) {
		boolean isStarted = false;
		try {

			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Caps the list that getRunningServices returns at 1000 entries.
			int maxServices = 1000;
			List<ActivityManager.RunningServiceInfo> runningServices = activityManager
					.getRunningServices(maxServices);
			Iterator<ActivityManager.RunningServiceInfo> serviceIterator = runningServices
					.iterator();
			ActivityManager.RunningServiceInfo serviceInfo;
			while (serviceIterator.hasNext()) {
				serviceInfo = serviceIterator.next();
				if (serviceInfo.service.getPackageName().compareTo(packageName) == 0) {
					isStarted = true;
					break;
				}

			}

		} catch (SecurityException e) {
			// The exception is printed and swallowed, so the method reports false.
			e.printStackTrace();
		}
		return isStarted;
	}

}
