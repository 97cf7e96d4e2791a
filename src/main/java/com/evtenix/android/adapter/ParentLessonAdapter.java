/*
 * Lists parent lessons as rows with a title and an icon loaded through BitmapUtils, showing a
 * default icon while loading. Recycled rows are reused through a ViewHolder in the view tag. Each
 * row's background selector is chosen from its position, so the list draws as one grouped block
 * with rounded ends.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.bean.ParentLessonBean.ParentLessonSubBean;

import java.util.List;

public class ParentLessonAdapter extends ArrayWapperAdapter<ParentLessonSubBean> {
	private BitmapUtils mBitmapUtils;

	public ParentLessonAdapter(Context context, List<ParentLessonSubBean> objects) {
		super(context, objects);

		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_icon);
	}

	/**
	 * Null views are ignored, and the drawable comes from the inherited context's resources.
	 */
	private void setBackgroundDrawable(View view, int resID) {
		if (view != null) {
			view.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate(R.layout.parents_lesson_item, null);

			holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);
			holder.mIv = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With one item the row is fully rounded. Otherwise the first row gets the top selector,
		// the last the bottom selector and the rest the rect selector, so four items give top,
		// rect, rect, bottom.
		final int len = getCount();
		if (len == 1) {
			setBackgroundDrawable(convertView, R.drawable.list_round_selector);
		} else {
			if (position == 0) {
				setBackgroundDrawable(convertView, R.drawable.list_top_selector);
			} else {
				if (position == len - 1) {
					setBackgroundDrawable(convertView, R.drawable.list_bottom_selector);
				} else {
					setBackgroundDrawable(convertView, R.drawable.list_rect_selector);
				}
			}
		}

		ParentLessonSubBean bean = getItem(position);
		holder.mNameTv.setText(bean.title);

		mBitmapUtils.display(holder.mIv, bean.pic);

		return convertView;
	}

	public class ViewHolder {
		TextView mNameTv;
		ImageView mIv;
	}
}
