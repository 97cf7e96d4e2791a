/*
 * Binds contact rows for a teacher multi-select grid. Each row shows a name, an avatar loaded
 * through BitmapUtils and a checkbox image, and recycled views are reused through a ViewHolder
 * kept in the view's tag. The checkbox follows either the shared mAllSelected switch or the item's
 * own isSelected flag, and callers must refresh the adapter after changing these for rows to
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

public class ContactsTeacherMultiSelectAdpater extends ArrayWapperAdapter<ContactSubBean> {
	private BitmapUtils mBitmapUtils;
	/**
	 * When true, every row draws as checked without touching any bean's isSelected, so turning it
	 * off again brings back the per-item states.
	 */
	public boolean mAllSelected;

	public ContactsTeacherMultiSelectAdpater(Context context, List<ContactSubBean> objects) {
		super(context, objects);

		mBitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.teacher_gridview_multi_select_item, null);

			ViewHolder holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mBox = (ImageView) convertView.findViewById(R.id.box);
			holder.mDivider = (LinearLayout) convertView.findViewById(R.id.divider);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		ContactSubBean bean = getItem(position);
		
		if(mAllSelected){
			holder.mBox.setImageResource(R.drawable.checkbox_check);
		}else{
			if(bean.isSelected){
				holder.mBox.setImageResource(R.drawable.checkbox_check);
			}else{
				holder.mBox.setImageResource(R.drawable.checkbox_uncheck);
			}
		}

		mBitmapUtils.display(holder.mIcon, bean.pic);
		holder.mNameTv.setText(bean.name);

		// The divider is hidden only under the last row. The else branch must set it visible
		// again, because a recycled view may come from a former last row.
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
		ImageView mBox;
		LinearLayout mDivider;
	}
}
