/*
 * Binds contact rows for a multi-select list. Each row shows a name, an avatar loaded through
 * BitmapUtils with a default head image as the loading placeholder, and a checkbox image. Views
 * are recycled through a ViewHolder kept in the view's tag, and the checkbox follows the item's
 * isSelected flag unless the public mAllSelected switch forces it checked.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.bean.ContactsBean.ContactSubBean;
import com.evtenix.android.fragment.BookPersonMultiSelectedFragment;

import java.util.List;

public class MultiSelectContactsAdpater extends ArrayWapperAdapter<ContactSubBean> {

	private BitmapUtils mBitmapUtils;
	public boolean mAllSelected;
	public BookPersonMultiSelectedFragment mFragment;

	public MultiSelectContactsAdpater(Context context, List<ContactSubBean> objects,
			BookPersonMultiSelectedFragment fragment) {
		super(context, objects);
		mFragment = fragment;

		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.multi_select_item, null);

			ViewHolder holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mBox = (ImageView) convertView.findViewById(R.id.box);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		ContactSubBean bean = getItem(position);

		// The per-item state is applied first and then overridden when mAllSelected is true. With
		// the switch on, every row shows checked while each bean keeps its own flag.
		if (bean.isSelected) {
			holder.mBox.setImageResource(R.drawable.checkbox_check);
		} else {
			holder.mBox.setImageResource(R.drawable.checkbox_uncheck);
		}

		if (mAllSelected) {
			holder.mBox.setImageResource(R.drawable.checkbox_check);
		}

		mBitmapUtils.display(holder.mIcon, bean.pic);
		holder.mNameTv.setText(bean.name);

		return convertView;
	}

	public static class ViewHolder {
		TextView mNameTv;
		ImageView mIcon;
		ImageView mBox;
	}
}
