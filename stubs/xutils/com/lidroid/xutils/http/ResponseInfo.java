// Stand-in for xUtils 2.x ResponseInfo: what a successful request hands to RequestCallBack.onSuccess.
// Written for this app's calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The reply body (UTF-8 text, trimmed). */
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
