// Stand-in for xUtils 2.x HttpRequest: here only the holder of the HttpMethod enum the app passes to HttpUtils.send.
// Written for this app's calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
