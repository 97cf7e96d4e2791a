/*
 * Provides rows for a list of attendance entries from the attendance upload layout, attaching a
 * ViewHolder tag once per inflated row and returning the row for each position.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.bean.AttendanceBean;

import java.util.List;

public class ContactsAttendanceAdpater extends
		ArrayWapperAdapter<AttendanceBean> {

	public ContactsAttendanceAdpater(Context context,
			List<AttendanceBean> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a fresh row is inflated and tagged; a recycled row is returned with its existing
		// tag.
		if (convertView == null) {
			convertView = inflate(R.layout.attendance_upload_item, null);

			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		AttendanceBean item = getItem(position);

		return convertView;
	}

	public class ViewHolder {
		TextView mNameTv;
		ImageView mPhotoIv;
	}
}
