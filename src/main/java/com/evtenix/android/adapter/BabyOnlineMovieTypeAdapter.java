/*
 * Binds movie type entries to one-line rows showing typeName, shaping each row's background by its
 * position so the list looks like one rounded group.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.bean.BabyOnlineBean.BabyOnlineSubBean;

import java.util.List;

public class BabyOnlineMovieTypeAdapter extends ArrayWapperAdapter<BabyOnlineSubBean> {

	public BabyOnlineMovieTypeAdapter(Context context, List<BabyOnlineSubBean> objects) {
		super(context, objects);
	}
	
	/**
	 * Sets the row background from a drawable resource, skipping a null view.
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
		
		// With one item the row is fully rounded. Otherwise the first row is top, the last is
		// bottom and the middle ones are rect; with 4 items that gives top, rect, rect, bottom.
		// The shape is set on every bind since recycled views change position.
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
		
		BabyOnlineSubBean bean = getItem(position);
		holder.mNameTv.setText(bean.typeName);
		return view;
	}

	public class ViewHolder {
		TextView mNameTv;
	}
}
