/*
 * Splash screen: starts the background service, then after 2000 ms opens LoginFragment inside
 * ContainerActivity with this Intent's extras passed on unchanged, and finishes itself so that
 * Back does not return here.
 */
package com.evtenix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evtenix.android.R;
import com.evtenix.android.fragment.LoginFragment;
import com.evtenix.android.service.EvtenixService;

/**
 * 欢迎页：启动后台服务，停留片刻后进入登录页（推送带来的 index 等参数一并传给登录页）
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		startService(new Intent(this, EvtenixService.class));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ContainerActivity.startFragment(WelcomeActivity.this, LoginFragment.class, getIntent().getExtras());
				finish();
			}
		}, 2000);
	}
}
