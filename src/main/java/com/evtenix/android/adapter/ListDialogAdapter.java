package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenix.android.R;

import java.util.List;

/**
 * Rows of a list dialog: a text per row, with an icon when icons are given.
 */
public class ListDialogAdapter extends ArrayWapperAdapter<String> {
	private int[] mIcons;

	public ListDialogAdapter(Context context, List<String> objects, int[] icons) {
		super(context, objects);
		mIcons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.listitem_dialog, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.listitem_dialog_text);
		ImageView icon = (ImageView) convertView.findViewById(R.id.listitem_dialog_icon);
		text.setText(getItem(position));
		if (mIcons != null && position < mIcons.length) {
			icon.setImageResource(mIcons[position]);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
