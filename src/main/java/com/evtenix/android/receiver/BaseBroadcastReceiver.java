/*
 * Hands each received broadcast, with its context and intent, to the listener given at
 * construction; the listener must be non-null, since onReceive calls it without a check.
 */
package com.evtenix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseBroadcastReceiver extends BroadcastReceiver {
	private BaseOnReceiveMsgListener onReceiveMsgListener;

	public BaseBroadcastReceiver(
			BaseOnReceiveMsgListener onReceiveMsgListener) {
		this.onReceiveMsgListener = onReceiveMsgListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onReceiveMsgListener.onReceive(context, intent);
	}

	public interface ACTION {
		public static final String UPDATE_NEWS_NUM = "update_message_num";
	}
}
