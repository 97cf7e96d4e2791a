/*
 * Pages through pictures whose addresses arrive as one string, each page fitting the whole picture
 * to the screen, with the default icon shown while it loads. onCreate splits the string once into
 * mUrls, and the adapter indexes that array directly by page position.
 */
package com.evtenix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;

/**
 * 图片浏览: pages through the comma-separated picture urls of the "urls" extra, starting at the
 * "position" extra.
 */
public class ViewPagerActivity extends Activity {

	private ViewPager mViewPager;
	private String[] mUrls;
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);

		String urls = getIntent().getStringExtra("urls");
		// An empty or missing extra gives zero pages, instead of the [""] that splitting an empty
		// string yields. For example, "a.jpg,b.jpg" gives two pages. split drops trailing empty
		// entries, so "a.jpg," gives one page, but a leading or middle empty entry stays as an
		// empty address.
		mUrls = TextUtils.isEmpty(urls) ? new String[0] : urls.split(",");
		mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_icon);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new PhotoPagerAdapter());
		// ViewPager clamps a "position" past the last page to the last page; without the extra it
		// opens the first page.
		mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflating with the container as parent but attachToRoot false gives the page the
			// container's layout params; addView below attaches it.
			View page = getLayoutInflater().inflate(R.layout.photo_view_item, container, false);
			ImageView photo = (ImageView) page.findViewById(R.id.photo);
			// A page shows the whole picture on the full screen.
			photo.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// FIT_CENTER scales the picture to fit inside the page while keeping its aspect ratio,
			// so nothing is cropped.
			photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mBitmapUtils.display(photo, mUrls[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
