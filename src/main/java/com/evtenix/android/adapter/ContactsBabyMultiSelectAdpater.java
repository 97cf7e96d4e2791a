/*
 * Binds contact entries into a grid of selectable cells showing a checkbox image, avatar and name,
 * with a divider under every cell but the last. The adapter-wide mAllSelected flag takes
 * precedence over each item's isSelected, so callers set either flag and refresh the grid to
 * redraw.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.bean.ContactsBean.ContactSubBean;

import java.util.List;

public class ContactsBabyMultiSelectAdpater extends
		ArrayWapperAdapter<ContactSubBean> {

	/**
	 * When true every cell is drawn checked, whatever the item's own flag says.
	 */
	public boolean mAllSelected;
	private BitmapUtils mBitmapUtils;

	public ContactsBabyMultiSelectAdpater(Context context,
			List<ContactSubBean> objects) {
		super(context, objects);

		// One loader per adapter fetches avatars and shows the default head image while loading.
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflate(R.layout.baby_gridview_multi_select_item, null);

			ViewHolder holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mBox = (ImageView) convertView.findViewById(R.id.box);
			holder.mDivider = (LinearLayout) convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		ContactSubBean bean = getItem(position);

		// A cell is checked if everything is selected or this item is, and unchecked only when
		// both flags are false.
		if(mAllSelected){
			holder.mBox
			.setImageResource(R.drawable.checkbox_check);
		} else if (bean.isSelected) {
			holder.mBox
					.setImageResource(R.drawable.checkbox_check);
		} else {
			holder.mBox
					.setImageResource(R.drawable.checkbox_uncheck);
		}
		mBitmapUtils.display(holder.mIcon, bean.pic);
		holder.mNameTv.setText(bean.name);
		
		// Visibility is set both ways because a recycled cell may have been the last one before.
		// With 4 items, only position 3 hides its divider.
		if(position==getCount()-1){
			holder.mDivider.setVisibility(View.GONE);
		} else {
			holder.mDivider.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	public static class ViewHolder {
		TextView mNameTv;
		ImageView mIcon;
		ImageView mBox;
		LinearLayout mDivider;
	}
}
