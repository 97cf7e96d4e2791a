/*
 * Shows each meal or plan entry as one text row reading "beginTime--endTime". Each row gets a
 * rounded, top, middle or bottom background selector based on its place in the list, so the rows
 * form one grouped block.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.bean.MealOrPlanListBean;

import java.util.List;

public class MealorPlanAdapter extends ArrayWapperAdapter<MealOrPlanListBean.Meal> {

	public MealorPlanAdapter(Context context, List<MealOrPlanListBean.Meal> objects) {
		super(context, objects);
	}

	/**
	 * Skips a null view, and looks the drawable up from the inherited context on every call.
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
			convertView = inflate(R.layout.baby_online_dir_item, null);

			holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example with three items: position 0 gets the top selector, 1 the rect selector and 2
		// the bottom selector, while a lone item gets the round one.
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

		MealOrPlanListBean.Meal bean = getItem(position);
		holder.mNameTv.setText(bean.beginTime+"--"+bean.endTime);

		return convertView;
	}

	public class ViewHolder {
		TextView mNameTv;//时间
	}
}
