/*
 * Shows an image from a URL or a local path in an ImageView by handing both to xUtils'
 * BitmapUtils.
 */
package com.evtenix.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * 把网络图片（或本地图片路径）显示到ImageView上
 */
public class LoadNetWorkPic {

	public void loadImg(ImageView imageView, String url, Context context) {
		// Each call builds a new BitmapUtils from the given context, and loadImgOnline takes these
		// same two steps.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(imageView, url);
	}

	/**
	 * 头像等会被更换的图片：每次都从网络重新读取
	 */
	public void loadImgOnline(ImageView imageView, String url, Context context) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(imageView, url);
	}
}
