/*
 * Binds contact entries into rows of a multi-select attendance list, each showing a checkbox
 * image, avatar, name, status label and status time. getView reuses each row's ViewHolder and
 * draws the checkbox from the item's own isSelected flag. The adapter-wide mAllSelected flag can
 * then force the checkbox to checked, so callers change either flag and refresh the list to see
 * the result.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.bean.ContactsBean.ContactSubBean;
import com.evtenix.android.fragment.BookPersonAttendanceSelectFragment;

import java.util.List;

public class AttendanceSelectContactsAdpater extends
		ArrayWapperAdapter<ContactSubBean> {

	/**
	 * When true, every row is drawn checked whatever each item's isSelected says; it is read only
	 * while binding, so a change needs a list refresh.
	 */
	public boolean mAllSelected;
	public BookPersonAttendanceSelectFragment mFragment;
	private BitmapUtils mBitmapUtils;

	public AttendanceSelectContactsAdpater(Context context,
			List<ContactSubBean> objects,
			BookPersonAttendanceSelectFragment fragment) {
		super(context, objects);
		mFragment = fragment;

		// One BitmapUtils per adapter loads every avatar, showing the default head image until the
		// picture arrives.
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views and their holder are built only for a fresh row; a recycled row already carries
		// its holder in the tag.
		if (convertView == null) {
			convertView = inflate(R.layout.multi_select_item_attendance, null);

			ViewHolder holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mBox = (ImageView) convertView.findViewById(R.id.box);
			holder.mStatusTv = (TextView) convertView.findViewById(R.id.status);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		ContactSubBean bean = getItem(position);

		if (bean.isSelected) {
			holder.mBox.setImageResource(R.drawable.checkbox_check);
		} else {
			holder.mBox.setImageResource(R.drawable.checkbox_uncheck);
		}

		// Applied after the per-item choice so the all-selected flag wins: an item with isSelected
		// false still shows checked.
		if (mAllSelected) {
			holder.mBox.setImageResource(R.drawable.checkbox_check);
		}

		// The color is reset on every bind because a recycled row may still carry the red set for
		// status 2.
		holder.mStatusTv.setTextColor(Color.parseColor("#0788FD"));
		// Codes 0 to 3 each map to a fixed label, and only 2 is drawn red; any other code blanks
		// the label.
		switch (bean.status) {
		case 0:
			holder.mStatusTv.setText("入园");
			break;
		case 1:
			holder.mStatusTv.setText("离园");
			break;
		case 2:
			holder.mStatusTv.setText("病假");
			holder.mStatusTv.setTextColor(Color.RED);
			break;
		case 3:
			holder.mStatusTv.setText("事假");
			break;
		default:
			holder.mStatusTv.setText("");
			break;

		}
		holder.mTimeTv.setText(bean.statusTime);
		mBitmapUtils.display(holder.mIcon, bean.pic);
		holder.mNameTv.setText(bean.name);
		return convertView;
	}

	public static class ViewHolder {
		TextView mNameTv;
		ImageView mIcon;
		ImageView mBox;
		TextView mStatusTv;
		TextView mTimeTv;
	}
}
