/*
 * Full-screen pager over a list of pictures with a position counter. onCreate fills mPaths, sets
 * the adapter, jumps to the "number" page and shows the counter. The page listener keeps the
 * counter in step while swiping, and tapping any picture closes the screen.
 */
package com.evtenix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;

import java.util.ArrayList;

/**
 * 图片浏览：extras "paths"(图片地址或本地路径列表)和"number"(起始位置)，或单张图片的"url"
 */
public class PhotoActivity extends Activity {

	private ViewPager mViewPager;
	private TextView mNumberTv;
	/**
	 * This list starts empty rather than null, so with neither extra the pager has zero pages and
	 * the counter reads 1/0.
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	private BitmapUtils bitmapUtils;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mNumberTv = (TextView) findViewById(R.id.number);
		bitmapUtils = new BitmapUtils(this);

		ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("paths");
		if (paths != null) {
			// The "paths" list wins when both extras are given; "url" is only read when "paths" is
			// absent.
			mPaths.addAll(paths);
		} else if (getIntent().getStringExtra("url") != null) {
			mPaths.add(getIntent().getStringExtra("url"));
		}
		int number = getIntent().getIntExtra("number", 0);

		mViewPager.setAdapter(new PhotoAdapter());
		// The direct showNumber call below sets the counter even when setCurrentItem does not
		// change the page and so fires no selection.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNumber(position);
			}
		});
		mViewPager.setCurrentItem(number);
		showNumber(number);
	}

	private void showNumber(int position) {
		// Positions are zero-based, so position 2 of 5 pictures shows as 3/5.
		mNumberTv.setText((position + 1) + "/" + mPaths.size());
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(PhotoActivity.this, R.layout.activity_photo, null);
			ImageView photoIv = (ImageView) view.findViewById(R.id.iv_photo);
			// BitmapUtils loads the picture into photoIv without blocking, for a network address
			// or a local path.
			bitmapUtils.display(photoIv, mPaths.get(position));
			photoIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The page must be added to the container here and returned as its key;
			// isViewFromObject then matches it by identity, and destroyItem removes the same view.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
