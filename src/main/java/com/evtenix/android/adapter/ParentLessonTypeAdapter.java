/*
 * Lists parent lesson types as single text rows showing each item's title, reusing recycled views
 * through a ViewHolder. Every row gets a background selector based on its position.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.bean.ParentLessonTypeBean.ParentLessonTypeSubBean;

import java.util.List;

public class ParentLessonTypeAdapter extends ArrayWapperAdapter<ParentLessonTypeSubBean> {

	public ParentLessonTypeAdapter(Context context, List<ParentLessonTypeSubBean> objects) {
		super(context, objects);
	}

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
			convertView = inflate(R.layout.parents_lesson_type_item, null);

			holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the end of the list is styled differently: the last row, including a lone row, gets
		// the bottom selector and every other row the rect selector. With three items the rows are
		// rect, rect, bottom.
		final int len = getCount();
		if (len == 1) {
			setBackgroundDrawable(convertView, R.drawable.list_bottom_selector);
		} else {
			if (position == len - 1) {
				setBackgroundDrawable(convertView, R.drawable.list_bottom_selector);
			} else {
				setBackgroundDrawable(convertView, R.drawable.list_rect_selector);
			}
		}

		ParentLessonTypeSubBean bean = getItem(position);
		holder.mNameTv.setText(bean.title);

		return convertView;
	}

	public class ViewHolder {
		TextView mNameTv;
	}
}
