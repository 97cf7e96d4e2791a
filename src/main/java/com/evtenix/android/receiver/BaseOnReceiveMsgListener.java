/*
 * Callback that BaseBroadcastReceiver invokes with the context and intent of each broadcast.
 */
package com.evtenix.android.receiver;

import android.content.Context;
import android.content.Intent;

public interface BaseOnReceiveMsgListener {
	void onReceive(Context context, Intent intent);
}
