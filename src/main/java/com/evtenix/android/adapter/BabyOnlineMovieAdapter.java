/*
 * Binds movie entries to one-line name rows whose background shape depends on the row's place in
 * the list, so the rows read as one rounded group.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.bean.BabyOnlineMovieBean.BabyOnlineMovieSubBean;

import java.util.List;

public class BabyOnlineMovieAdapter extends ArrayWapperAdapter<BabyOnlineMovieSubBean> {

	public BabyOnlineMovieAdapter(Context context, List<BabyOnlineMovieSubBean> objects) {
		super(context, objects);
	}
	
	/**
	 * Replaces the row background with the given drawable resource and does nothing for a null
	 * view.
	 */
	private void setBackgroundDrawable(View view, int resID) {
		if (view != null) {
			view.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = inflate(R.layout.baby_online_dir_item, null);
			holder = new ViewHolder();
			holder.mNameTv = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// A lone row gets the fully rounded background. Otherwise the first row gets top, the last
		// gets bottom and the rest get rect, so 3 items at positions 0, 1, 2 get top, rect,
		// bottom. This runs on every bind because a recycled view may have held another position.
		int len = getCount();
		if (len == 1) {
			setBackgroundDrawable(view, R.drawable.list_round_selector);
		} else {
			if (position == 0) {
				setBackgroundDrawable(view, R.drawable.list_top_selector);
			} else if (position == len - 1) {
				setBackgroundDrawable(view, R.drawable.list_bottom_selector);
			} else {
				setBackgroundDrawable(view, R.drawable.list_rect_selector);
			}
		}
		
		BabyOnlineMovieSubBean bean = getItem(position);
		holder.mNameTv.setText(bean.movieName);
		return view;
	}

	public class ViewHolder {
		TextView mNameTv;
	}
}
