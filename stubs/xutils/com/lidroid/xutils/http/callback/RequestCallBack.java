// Stand-in for xUtils 2.x RequestCallBack: the app's callbacks for HttpUtils.send, all called on the main thread.
// Written for this app's calls.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Before the request is sent. */
	public void onStart() {
	}

	/** Progress: of an upload (isUploading) or of the reply's body. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** A status below 300: the reply. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** A status of 300 or more, or an I/O error. */
	public abstract void onFailure(HttpException error, String msg);
}
