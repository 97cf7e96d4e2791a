// Stand-in for xUtils 2.x HttpUtils (xUtils is not on Maven Central): the entry point the app's screens send their
// requests through. Written for this app's calls; the request itself is run by http.HttpHandler.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	/** This stand-in keeps no response cache, so every GET reaches the server: any expiry is met. */
	public HttpUtils configCurrentHttpGetCacheExpiry(long expiry) {
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/** Runs the request off the main thread; the callback's methods are called on the main thread. */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		new HttpHandler(method, url, params, callBack).start();
	}
}
