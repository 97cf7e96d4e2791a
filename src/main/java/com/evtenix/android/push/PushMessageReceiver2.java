/*
 * Receives Baidu push callbacks through FrontiaPushMessageReceiver. A successful bind registers
 * the push user id and channel id with the server, using the same GET query as the raw receiver.
 * Each pass-through message first starts an asynchronous check of CHECK_NEW_MESSAGE, which
 * broadcasts "update_message_num" when the server answers "1". The message is then shown in a way
 * chosen by two stored preferences. When "ifopen" is "open" and "chat" is "chat", the phone
 * vibrates and MESSAGEDATA is broadcast. When only "ifopen" is "open", MESSAGEDATAHOME is
 * broadcast and a short-lived notification with id 1000 is posted. Otherwise a notification with
 * id 1 is posted that opens WelcomeActivity. The manager field is shared by addNotificactionIn and
 * the handler, which cancels that notification two seconds later. The tag, unbind and click
 * callbacks do nothing.
 */
package com.evtenix.android.push;

import com.evtenix.android.utils.Constants;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.WelcomeActivity;
import com.evtenix.android.utils.SharedPreferenceUtils;

import java.util.Iterator;
import java.util.List;

public class PushMessageReceiver2 extends FrontiaPushMessageReceiver {
	/**
	 * Set by addNotificactionIn before it posts the delayed message, so the handler always finds
	 * it assigned.
	 */
	private NotificationManager manager;
	/**
	 * Reassigned on every chat-mode message.
	 */
	private Vibrator vibrator;
	// 取消应用内显示的通知
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancels id 1000, the id addNotificactionIn uses; msg.what is ignored. The
			// no-argument Handler runs on the looper of the thread that built the receiver.
			manager.cancel(1000);
		}
	};

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {

		// A non-zero code means the bind failed and the ids are null, so nothing is registered.
		if (errorCode != 0) {
			return;
		}
		// Sends the same five parameters as the raw receiver's bind branch, with device fixed at
		// "1".
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userType",
				SharedPreferenceUtils.getString("userType"));
		requestParams.addQueryStringParameter("userId",
				SharedPreferenceUtils.getString("userId"));
		requestParams.addQueryStringParameter("baiduId", userId);
		requestParams.addQueryStringParameter("baiduChannel", channelId);
		requestParams.addQueryStringParameter("device", "1");

		// Both callbacks are empty, so the outcome of the registration is never checked.
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.SAVE_BAIDU_ID, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
		});

	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 * @return none
	 */

	@Override
	public void onMessage(final Context context, String message,
						  String customContentString) {
		// Appending "" turns a null message into the text "null" instead of failing.
		Log.e("message", message + "");
		// Runs asynchronously, so its "update_message_num" broadcast may arrive before or after
		// the broadcasts sent below.
		checkNewMessage(context);
		// Any value other than exactly "open", including an absent value, falls through to the
		// system notification.
		if ("open".equals(SharedPreferenceUtils.getString("ifopen"))) {
			Log.e("PushMessageReceiver2", "直接在对话框中显示");
			if ("chat".equals(SharedPreferenceUtils.getString("chat"))) {
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// The pattern gives 100 ms off, 400 ms on, 100 ms off and 400 ms on; the repeat
				// index -1 plays it once.
				long[] pattern = { 100, 400, 100, 400 };
				vibrator.vibrate(pattern, -1);
				Intent intent_focus = new Intent();
				// The broadcast carries no extras, so its receivers learn only that a message
				// arrived.
				intent_focus.setAction("MESSAGEDATA");
				context.sendBroadcast(intent_focus);
			} else {
				Intent intent_focus = new Intent();
				intent_focus.setAction("MESSAGEDATAHOME");
				context.sendBroadcast(intent_focus);
				// Besides the home broadcast, posts the notification that the handler cancels
				// after 2 s.
				addNotificactionIn(context, message);
			}

		} else {
			// Used when "ifopen" is not "open"; this notification stays until it is tapped.
			addNotificaction(context, message);
			Log.e("PushMessageReceiver2", "需要写一个通知栏");
		}

	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {

	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}

	/**
	 * Checks process names, not services: it returns true only if a running process name equals
	 * packageName exactly, so a process named with a ":suffix" does not match.
	 */
	public static boolean isServiceStarted(Context context,
			String packageName) {
		boolean isStarted = false;
		try {

			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
					.getRunningAppProcesses();
			Iterator<ActivityManager.RunningAppProcessInfo> processIterator = runningProcesses
					.iterator();

			ActivityManager.RunningAppProcessInfo processInfo;
			while (processIterator.hasNext()) {
				processInfo = processIterator.next();
				if (processInfo.processName.compareTo(packageName) == 0) {
					isStarted = true;
					break;
				}

			}

		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return isStarted;
	}

	/**
	 * 显示通知栏
	 * 
	 * @param context
	 * @param message
	 *            要显示的文本
	 */

	private void addNotificactionIn(Context context, String message) {
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the last assignment to defaults counts, so DEFAULT_ALL enables sound, vibration and
		// lights.
		Notification notification = new Notification();
		notification.icon = R.drawable.logo_icon;
		notification.tickerText = "您有新消息";
		// AUTO_CANCEL removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.defaults = Notification.DEFAULT_ALL;
		Intent intent = new Intent();
		intent.putExtra("index", 2);

		// 创建一个PendingIntent对象
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);

		notification.setLatestEventInfo(context, "消息提示：", message,
				pendingIntent);

		// Id 1000 is the one the handler cancels. A second message within 2 s replaces this
		// notification, and the first delayed cancel may then remove the newer one early.
		manager.notify(1000, notification);

		// 2秒钟后消失
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Uses a local manager, so the handler's field is unaffected. The fixed id 1 means each new
	 * message replaces the previous one.
	 */
	private void addNotificaction(Context context, String message) {

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.logo_icon;
		notification.tickerText = "您有新消息";
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.defaults = Notification.DEFAULT_ALL;
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.putExtra("index", 2);
		// 创建一个PendingIntent对象
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);

		notification.setLatestEventInfo(context, "消息提示：", message,
				pendingIntent);
		manager.notify(1, notification);

	}

	/**
	 * 检查新消息更新主页是否有新消息的红点
	 */
	private void checkNewMessage(final Context context) {
		// Sends childId in addition to userType and userId, all read from stored preferences.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userType",
				SharedPreferenceUtils.getString("userType"));
		requestParams.addQueryStringParameter("childId",
				SharedPreferenceUtils.getString("childId"));
		requestParams.addQueryStringParameter("userId",
				SharedPreferenceUtils.getString("userId"));
		// Logs the endpoint and its query map for debugging; the request itself is built by send.
		LogUtils.d(Constants.CHECK_NEW_MESSAGE + "&"
				+ requestParams.getQueryStringParams().toString());
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.CHECK_NEW_MESSAGE, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {

				LogUtils.d(info.result);
				// Only an exact body of "1" triggers the broadcast; any other text, including "1"
				// with whitespace, does nothing.
				if (info.result.equals("1")) {
					Intent intent = new Intent();
					// The broadcast carries no count, so its receivers must fetch the number
					// themselves.
					intent.setAction("update_message_num");
					context.sendBroadcast(intent);
				}
			}
		});
	}

}
