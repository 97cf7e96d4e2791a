/*
 * Rows for a class list that reuse recycled views through a ViewHolder kept in the view's tag. A
 * fresh row is inflated and its views are looked up once; later binds only fetch the holder.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.bean.ContactsBean;

import java.util.List;

/**
 * Class list rows; the bar under the last row is hidden.
 */
public class ContactsClassAdpater extends ArrayWapperAdapter<ContactsBean> {

	public ContactsClassAdpater(Context context, List<ContactsBean> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.contacts_class_item, null);

			ViewHolder holder = new ViewHolder();
			holder.mClassNameTv = (TextView) convertView.findViewById(R.id.class_name);
			holder.mBar = convertView.findViewById(R.id.bar);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Visibility is set in both branches because a recycled view may come from the last row
		// with its bar hidden. With 3 rows, positions 0 and 1 show the bar and position 2 hides
		// it.
		if (position == getCount() - 1) {
			holder.mBar.setVisibility(View.GONE);
		} else {
			holder.mBar.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView mClassNameTv;
		View mBar;
	}
}
