/*
 * Fills each album cell with the picture address of its PhotoBean, showing the default icon until
 * the image has loaded.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.bean.MorePhotoBean.PhotoBean;

import java.util.List;

/**
 * Class album grid: one picture per cell.
 */
public class ContactsPhotoAdpater extends ArrayWapperAdapter<PhotoBean> {
	private BitmapUtils mBitmapUtils;

	public ContactsPhotoAdpater(Context context, List<PhotoBean> objects) {
		super(context, objects);

		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_icon);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.photo_view_item, null);
			// The ImageView itself is stored as the tag, so recycled cells skip findViewById;
			// getView casts the tag back, which only works for views inflated here.
			convertView.setTag(convertView.findViewById(R.id.photo));
		}

		ImageView photo = (ImageView) convertView.getTag();
		// display runs on every bind, recycled cells included, so the old picture is replaced by
		// the one for this position.
		mBitmapUtils.display(photo, getItem(position).pic);

		return convertView;
	}
}
