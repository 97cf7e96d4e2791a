/*
 * Calls PushManager.startWork with the api_key meta value on every broadcast it receives, without
 * checking network state.
 */
package com.evtenix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.evtenix.android.push.Utils;

/**
 * EvtenixService registers this at runtime for ACTION_SCREEN_ON, so every screen-on starts push
 * work again.
 */
public class ScreenOnReceiver extends BroadcastReceiver{
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept in a field only to hand it to startPushService; it is replaced on
		// every broadcast.
		mContext = context;
		startPushService(mContext);
	}
	
	
	private void startPushService(Context context) {
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(context, "api_key"));
	}

}
