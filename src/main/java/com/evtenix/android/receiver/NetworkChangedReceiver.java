/*
 * Restarts push work, using the api_key meta value, each time this receiver fires while a network
 * is available.
 */
package com.evtenix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.evtenix.android.push.Utils;
import com.evtenix.android.utils.NetWorkUtil;

public class NetworkChangedReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// Skips startWork while offline, so the push login is only attempted with a connection.
		if(!NetWorkUtil.isNetworkAvailable(context))
			return;
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(context, "api_key"));
	}
}
