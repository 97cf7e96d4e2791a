// Stand-in for xUtils 2.x BitmapUtils (xUtils is not on Maven Central): shows a picture from a URL (fetched through
// http.HttpHandler) or from a local file path in a view. It decodes off the main thread, sets the picture on the main
// thread, and shows the configured default images while loading and after a failure. Keeps no cache.
// Written for this app's calls.
package com.lidroid.xutils;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.BitmapSetter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;

public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-bitmap");
			t.setDaemon(true);
			return t;
		}
	});

	/** The last uri asked for each view (main thread only): a late picture for an older uri is dropped. */
	private static final Map<View, String> LATEST = new WeakHashMap<View, String>();

	private final Context context;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingDrawable = context.getResources().getDrawable(resId);
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedDrawable = context.getResources().getDrawable(resId);
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	/** uri: an http(s) URL or a local file path. */
	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig(context);
		config.setLoadingDrawable(loadingDrawable);
		final Drawable failed = loadFailedDrawable;
		LATEST.put(container, uri);
		if (callBack != null) {
			callBack.onPreLoad(container, uri, config);
		}
		if (TextUtils.isEmpty(uri)) {
			onFailed(container, uri, callBack, failed);
			return;
		}
		setDrawable(container, loadingDrawable, callBack);
		if (callBack != null) {
			callBack.onLoadStarted(container, uri, config);
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(uri, maxSide);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(LATEST.get(container))) {
							return;
						}
						LATEST.remove(container);
						if (bitmap == null) {
							onFailed(container, uri, callBack, failed);
						} else if (callBack != null) {
							callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
						} else if (container instanceof ImageView) {
							((ImageView) container).setImageBitmap(bitmap);
						} else {
							container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	private <T extends View> void onFailed(T container, String uri, BitmapLoadCallBack<T> callBack, Drawable failed) {
		if (callBack != null) {
			callBack.onLoadFailed(container, uri, failed);
		} else {
			setDrawable(container, failed, null);
		}
	}

	private static <T extends View> void setDrawable(T container, Drawable drawable, BitmapLoadCallBack<T> callBack) {
		BitmapSetter<T> setter = callBack != null ? callBack.getBitmapSetter() : null;
		if (setter != null) {
			setter.setDrawable(container, drawable);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	/** The picture, scaled down by powers of two to at most about maxSide; null if it can't be had. */
	private static Bitmap decode(String uri, int maxSide) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				byte[] data = HttpHandler.load(HttpRequest.HttpMethod.GET, uri, null);
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				opts.inSampleSize = sampleSize(opts, maxSide);
				opts.inJustDecodeBounds = false;
				return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			}
			BitmapFactory.decodeFile(uri, opts);
			opts.inSampleSize = sampleSize(opts, maxSide);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(uri, opts);
		} catch (IOException e) {
			Log.w("BitmapUtils", uri + ": " + e);
		} catch (HttpException e) {
			Log.w("BitmapUtils", uri + ": " + e);
		} catch (OutOfMemoryError e) {
			Log.w("BitmapUtils", uri + ": " + e);
		}
		return null;
	}

	private static int sampleSize(BitmapFactory.Options opts, int maxSide) {
		int sample = 1;
		while (maxSide > 0 && Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		return sample;
	}
}
