/*
 * Full-screen image viewer activity. viewPhoto starts it with a URL in the "url" extra. onCreate
 * reads that extra and has BitmapUtils load the image into the layout's ImageView, showing a
 * default icon until the image arrives.
 */
package com.evtenix.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.BaseActivity;

public class ShowImagePage extends BaseActivity {
	/**
	 * The BaseActivity hooks are left empty; all setup happens in onCreate.
	 */
	@Override
	protected void setContentView() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setOnClickListener() {

	}

	@Override
	protected void dealBusinessLogic() {

	}

	private ImageView mImageView;
	private Bitmap bitmap;

	/**
	 * 查看大图
	 * 
	 * @param context
	 * @param url
	 */
	public static void viewPhoto(Activity context, String url) {
		Intent intent = new Intent(context, ShowImagePage.class);
		// The "url" key must match the one read in onCreate.
		intent.putExtra("url", url);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img);

		mImageView = (ImageView) findViewById(R.id.imageBtn);

		String url = getIntent().getStringExtra("url");
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_icon);
		bitmapUtils.display(mImageView, url);

	}

}
