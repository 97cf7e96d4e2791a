/*
 * Bubble with the audio_bubble layout, addressed by an int that also becomes its view id.
 */
package com.evtenix.android.audio;

import android.content.Context;

import com.evtenix.android.R;

/**
 * 成长记录和发布页里的语音气泡
 */
public class PlayBubble extends Bubble {

	public PlayBubble(Context context) {
		super(context, R.layout.audio_bubble);
	}

	/**
	 * @param url 语音的网络地址或本地文件路径
	 * @param id  气泡的编号(列表中的位置)
	 */
	public void setAudioUrl(String url, int id) {
		this.url = url;
		this.mId = String.valueOf(id);
		setId(id);
	}
}
