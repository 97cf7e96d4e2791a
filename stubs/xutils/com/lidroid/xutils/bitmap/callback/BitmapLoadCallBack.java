// Stand-in for xUtils 2.x BitmapLoadCallBack: the app's hooks for BitmapUtils.display(view, uri, callBack), all
// called on the main thread; with a callback the picture goes to onLoadCompleted instead of onto the view.
// Written for this app's calls.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	private BitmapSetter<T> bitmapSetter;

	public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
	}

	public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/** drawable: the configured load-failed image (may be null). */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);

	public BitmapSetter<T> getBitmapSetter() {
		return bitmapSetter;
	}

	public void setBitmapSetter(BitmapSetter<T> bitmapSetter) {
		this.bitmapSetter = bitmapSetter;
	}
}
