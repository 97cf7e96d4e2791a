// Stand-in for Baidu Frontia's FrontiaPushMessageReceiver (the push SDK is not on Maven Central): a BroadcastReceiver
// that turns the push service's broadcasts into calls of its abstract methods: RECEIVE with method_bind -> onBind,
// with method_unbind -> onUnbind; MESSAGE (extras message_string, extra_extra_custom_content) -> onMessage;
// notification.CLICK -> onNotificationClicked. Written for this app's calls.
package com.baidu.frontia.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.baidu.android.pushservice.action.MESSAGE".equals(action)) {
			onMessage(context, intent.getStringExtra("message_string"),
					intent.getStringExtra("extra_extra_custom_content"));
		} else if ("com.baidu.android.pushservice.action.notification.CLICK".equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("notification_title"),
					intent.getStringExtra("notification_content"), intent.getStringExtra("extra_extra_custom_content"));
		} else if ("com.baidu.android.pushservice.action.RECEIVE".equals(action)) {
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			JSONObject content = new JSONObject();
			byte[] bytes = intent.getByteArrayExtra("content");
			if (bytes != null) {
				try {
					content = new JSONObject(new String(bytes));
				} catch (JSONException e) {
					Log.e("FrontiaPushMessageReceiver", "content: " + e);
				}
			}
			String requestId = content.optString("request_id", null);
			if ("method_bind".equals(method)) {
				JSONObject params = content.optJSONObject("response_params");
				if (errorCode == 0 && params != null) {
					onBind(context, errorCode, params.optString("appid", null), params.optString("user_id", null),
							params.optString("channel_id", null), requestId);
				} else {
					onBind(context, errorCode, null, null, null, requestId);
				}
			} else if ("method_unbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		}
	}

	/** The bind asked for by PushManager.startWork; errorCode 0 = bound, the ids are null otherwise. */
	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	/** A pass-through message pushed to this device. */
	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
