/*
 * Binds each string to a dialog row and pairs it with the icon at the same index of mIcons.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenix.android.R;

import java.util.List;

/**
 * 列表对话框的适配器：每行一个文字，有图标时在左边显示图标
 */
public class ListDialogAdapter extends ArrayWapperAdapter<String> {

	private List<Integer> mIcons;

	public ListDialogAdapter(Context context, List<String> objects, List<Integer> icons) {
		super(context, objects);
		this.mIcons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.listitem_dialog, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.listitem_dialog_text);
		ImageView icon = (ImageView) convertView.findViewById(R.id.listitem_dialog_icon);
		text.setText(getItem(position));
		// Icons are optional and matched by position. A null or shorter list hides the icon on
		// rows without one: 3 texts and 2 icons show icons on rows 0 and 1 only. GONE is set
		// explicitly because a recycled row may still show an earlier icon.
		if (mIcons != null && position < mIcons.size()) {
			icon.setImageResource(mIcons.get(position));
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
