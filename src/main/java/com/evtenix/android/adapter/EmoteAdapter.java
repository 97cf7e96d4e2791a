/*
 * Grid of emoticons: each item is an emoticon name, and getView maps it to a drawable id through
 * the static mEmoticonsId table in ApplicationProxy.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtenix.android.R;
import com.evtenix.android.activity.ApplicationProxy;

import java.util.List;

/**
 * 表情格子：按表情名从 ApplicationProxy.mEmoticonsId 取图片
 */
public class EmoteAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mEmotes;

	public EmoteAdapter(Context context, List<String> emotes) {
		this.mContext = context;
		// The list must not be null, because getCount calls size on it directly.
		this.mEmotes = emotes;
	}

	@Override
	public int getCount() {
		return mEmotes.size();
	}

	@Override
	public String getItem(int position) {
		return mEmotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listitem_emote, null);
		}
		// No holder is cached, so the lookup runs on every bind; the row layout must contain
		// emote_item_iv_image.
		ImageView imageView = (ImageView) convertView.findViewById(R.id.emote_item_iv_image);
		// The lookup result is used as a drawable resource id, so every name in the list needs a
		// matching entry in mEmoticonsId.
		imageView.setImageResource(ApplicationProxy.mEmoticonsId.get(getItem(position)));
		return convertView;
	}
}
