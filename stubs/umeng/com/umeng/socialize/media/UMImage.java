// Stand-in for Umeng social share's UMImage: a picture to share, by URL or by drawable resource.
// Plain stand-in written for this app's calls.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private String url;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
