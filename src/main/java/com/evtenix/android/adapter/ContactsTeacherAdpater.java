/*
 * Binds each ContactSubBean's photo and name into a grid cell, loading photos through one
 * BitmapUtils with head_default shown while loading. The cell layout comes from mLayoutId, which
 * ContactsBabyAdpater overwrites in its constructor. This works because getView reads the field
 * only when inflating, after construction has finished. Views are looked up once per cell and kept
 * in a ViewHolder tag.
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

/**
 * Grid adapter for leaders and teachers: photo and name per cell.
 */
public class ContactsTeacherAdpater extends ArrayWapperAdapter<ContactSubBean> {
	private BitmapUtils mBitmapUtils;
	/**
	 * Protected so a subclass can choose another cell layout. That layout must contain the ids
	 * name, icon and divider, with divider a LinearLayout, or getView fails on the cast or on a
	 * null view.
	 */
	protected int mLayoutId = R.layout.teacher_gridview_item;

	public ContactsTeacherAdpater(Context context, List<ContactSubBean> objects) {
		super(context, objects);

		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(mLayoutId, null);

			ViewHolder holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mDivider = (LinearLayout) convertView.findViewById(R.id.divider);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		ContactSubBean bean = getItem(position);

		mBitmapUtils.display(holder.mIcon, bean.pic);
		holder.mNameTv.setText(bean.name);

		// The divider is hidden only on the last cell and reset to visible elsewhere, because
		// cells are recycled and may carry the hidden state from an earlier bind.
		if (position == getCount() - 1) {
			holder.mDivider.setVisibility(View.GONE);
		} else {
			holder.mDivider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView mNameTv;
		ImageView mIcon;
		LinearLayout mDivider;
	}
}
