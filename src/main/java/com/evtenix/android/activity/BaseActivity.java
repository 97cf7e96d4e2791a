/*
 * Base for screens that build themselves in four steps: onCreate stores the context and the
 * application object, then calls setContentView, findViews, setOnClickListener and
 * dealBusinessLogic in that order, so the later steps can use views set up by the earlier ones. It
 * also keeps the current progress dialog in the shared dialog field and sends xUtils HTTP
 * requests, calling the callback's onFailure directly when no network is connected.
 */
package com.evtenix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.DialogUtil;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.CustomProgressDialog;

/**
 * Activity的基类：onCreate里依次调用setContentView()、findViews()、setOnClickListener()、dealBusinessLogic()
 */
public abstract class BaseActivity extends Activity {

	protected Context mContext;
	protected ApplicationProxy app;
	protected CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// The cast needs the manifest's application class to be ApplicationProxy; with any other
		// class a ClassCastException is thrown here.
		app = (ApplicationProxy) getApplication();

		setContentView();
		findViews();
		setOnClickListener();
		dealBusinessLogic();
	}

	protected abstract void setContentView();

	protected abstract void findViews();

	protected abstract void setOnClickListener();

	protected abstract void dealBusinessLogic();

	public void showProgressDialog(String content) {
		// The previous dialog is dismissed first because the field only remembers the newest one,
		// so repeated calls do not stack dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = (CustomProgressDialog) DialogUtil.createProgressDialog(mContext, content);
		dialog.show();
	}

	public void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callback) {
		HttpUtils http = new HttpUtils();

		// Cached GET responses expire after 1000 ms, so the same GET repeated within a second may
		// be answered from the cache.
		http.configCurrentHttpGetCacheExpiry(1 * 1000);

		LogUtils.allowD = true;

		if (params != null) {
			LogUtils.d(url + params.getQueryStringParams().toString());
		}

		// Any non-zero state counts as connected: 1 for WiFi, 2 for other networks.
		if (CommonUtil.isNetworkAvailable(mContext) != 0) {

			http.send(method, url, params, callback);
		} else {

			ToastUtil.showToast("无网络，请检查网络连接！");

			// When offline the callback still gets onFailure, so callers handle "no network" in
			// the same place as a failed request.
			callback.onFailure(new HttpException(), "无网络");
		}
	}
}
