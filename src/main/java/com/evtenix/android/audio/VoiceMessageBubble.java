/*
 * Chat voice bubble whose side is fixed by the layout chosen at construction. Besides the Bubble
 * playback, it shows an optional duration and a message-type label.
 */
package com.evtenix.android.audio;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtenix.android.R;

/**
 * 聊天里的语音气泡：收到的在左边，发出的在右边，点击播放或停止
 */
public class VoiceMessageBubble extends Bubble {

	private TextView mTypeTv;

	/**
	 * @param context
	 * @param received true 为收到的消息(左边)，false 为发出的消息(右边)
	 */
	public VoiceMessageBubble(Context context, boolean received) {
		super(context, received ? R.layout.audio_bubble_left : R.layout.audio_bubble_right);
		// Both layouts must contain tv_msg_type, since setMsgType uses it without a null check.
		mTypeTv = (TextView) findViewById(R.id.tv_msg_type);
	}

	/**
	 * @param url 语音的网络地址或本地文件路径
	 * @param id  消息id
	 */
	public void setAudioUrl(String url, String id) {
		this.url = url;
		this.mId = id;
	}

	/** 语音时长，没有时为空 */
	public void setTime(String time) {
		// The literal text "null" is also treated as a missing time and clears the label.
		if (TextUtils.isEmpty(time) || "null".equals(time)) {
			mTimeTv.setText("");
		} else {
			mTimeTv.setText(time);
		}
	}

	/** 消息类型，空时不显示 */
	public void setMsgType(String type) {
		if (TextUtils.isEmpty(type)) {
			mTypeTv.setVisibility(View.GONE);
		} else {
			mTypeTv.setVisibility(View.VISIBLE);
			mTypeTv.setText(type);
		}
	}
}
