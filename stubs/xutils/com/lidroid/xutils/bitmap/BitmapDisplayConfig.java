// Stand-in for xUtils 2.x BitmapDisplayConfig: how one picture is shown (its loading drawable); BitmapUtils hands one
// to the BitmapLoadCallBack of each display. Written for this app's calls.
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {

	private Drawable loadingDrawable;

	public BitmapDisplayConfig(Context context) {
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}
}
