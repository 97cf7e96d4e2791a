/*
 * Runs a started foreground service that keeps a screen-on receiver registered while alive.
 * onCreate registers it and posts an ongoing notification; onDestroy unregisters it and starts the
 * service again.
 */
package com.evtenix.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.evtenix.android.R;
import com.evtenix.android.receiver.ScreenOnReceiver;

public class EvtenixService extends Service{
	private ScreenOnReceiver mScreenOnReceiver;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver();
		
		Notification notification = new Notification(R.drawable.logo_icon,"幼信助手正在运行",System.currentTimeMillis());
		// Plain assignment starts from this bit; the next two lines OR in foreground and no-clear
		// so the user cannot dismiss it.
		notification.flags=Notification.FLAG_ONGOING_EVENT;
		notification.flags|=Notification.FLAG_FOREGROUND_SERVICE;
		notification.flags|=Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(this,"幼信助手正在运行","关爱一个小朋友，幸福一个大家庭", null);
		startForeground(65535,notification);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with registerReceiver in onCreate; the restarted instance
		// registers its own receiver.
		unRegisterReceiver();
		// restart the service so it keeps running
		Intent intent=new Intent(this, EvtenixService.class);
		intent.setAction("com.evtenix.android.service.action.EvtenixService");
		startService(intent);
	}

	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	
	private void registerReceiver() {
		mScreenOnReceiver = new ScreenOnReceiver();
		IntentFilter recevierFilter = new IntentFilter();
		recevierFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenOnReceiver, recevierFilter);
	}

	private void unRegisterReceiver() {
		// The null check covers destruction before registerReceiver ran in onCreate.
		if(mScreenOnReceiver != null){
			unregisterReceiver(mScreenOnReceiver);
		}
	}
}
