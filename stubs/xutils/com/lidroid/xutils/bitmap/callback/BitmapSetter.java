// Stand-in for xUtils 2.x BitmapSetter: how a BitmapLoadCallBack puts the loading / failed drawable on its view,
// if it gives one. Written for this app's calls.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface BitmapSetter<T extends View> {

	void setDrawable(T container, Drawable drawable);
}
