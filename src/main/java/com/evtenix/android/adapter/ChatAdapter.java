/*
 * Feeds a chat list with two row layouts, one for messages the current user sent and one for
 * messages received, and keeps a voice bubble for every message at the same index. A message
 * counts as sent when its fromId equals a stored id: the child id when userType is "2", otherwise
 * the user id. getView inflates or reuses the matching layout, then hands the holder, the message
 * and that message's bubble to the send or receive item filler. The add, addAll and clear methods
 * change the message and bubble lists together. All bubble listeners share nowPlayBubble, so
 * starting one clip stops the one played before.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.message.RecevieMessageItem;
import com.evtenix.android.activity.message.SendMessageItem;
import com.evtenix.android.audio.Bubble;
import com.evtenix.android.audio.BubbleListener;
import com.evtenix.android.audio.VoiceMessageBubble;
import com.evtenix.android.bean.HomeLandMessageBean;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.HandyTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Kept by reference from the constructor; the add methods append to this same list.
	 */
	private List<HomeLandMessageBean> messageList;
	private Context mContext;
	public static final int TYPE_SEND = 0;
	public static final int TYPE_RECEVIE = 1;
	/**
	 * Parallel to messageList: the bubble at index i belongs to the message at index i, and
	 * getView relies on that.
	 */
	private ArrayList<VoiceMessageBubble> bubbles;
	/**
	 * Compared with "2" to decide whether sender ids are matched against the stored child id or
	 * the stored user id.
	 */
	private String userType;
	/**
	 * The bubble that last reported playStart, shared by the listener of every bubble this adapter
	 * creates.
	 */
	public Bubble nowPlayBubble;

	public ChatAdapter(Context context, List<HomeLandMessageBean> datas,
			String userType) {
		messageList = datas;
		mContext = context;
		this.userType = userType;
		bubbles = new ArrayList<VoiceMessageBubble>();
	}

	/**
	 * Returns TYPE_SEND when fromId equals the stored id for this user type, else TYPE_RECEVIE;
	 * ListView uses the result to hand back only recycled rows of the same layout.
	 */
	@Override
	public int getItemViewType(int position) {
		HomeLandMessageBean msg = messageList.get(position);
		boolean isSend;
		if (userType.equals("2")) {
			isSend = msg.fromId.equals(SharedPreferenceUtils
					.getString("childId"));
		} else {
			isSend = msg.fromId.equals(SharedPreferenceUtils
					.getString("userId"));
		}
		return isSend ? TYPE_SEND : TYPE_RECEVIE;
	}

	/**
	 * Must cover both type constants, 0 and 1, so ListView keeps a separate recycle pool for each
	 * layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the holder for this row's type is filled and the other stays null. Recycled views come
	 * from the pool for the same type, so the tag cast matches the layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeLandMessageBean msg = messageList.get(position);
		int type = getItemViewType(position);
		SendViewHolder sendHolder = null;
		RecevieViewHolder recevieHolder = null;
		if (convertView == null) {
			switch (type) {
			case TYPE_SEND:
				LogUtils.d("init SendHolder");
				convertView = View.inflate(mContext,
						R.layout.message_group_send_template, null);
				sendHolder = new SendViewHolder();
				sendHolder.mLayoutTimeStampContainer = (RelativeLayout) convertView
						.findViewById(R.id.message_layout_timecontainer);
				sendHolder.mHtvTimeStampTime = (HandyTextView) convertView
						.findViewById(R.id.message_timestamp_htv_time);
				sendHolder.mHtvTimeStampDistance 
					= (HandyTextView) convertView
						.findViewById(R.id.message_timestamp_htv_distance);
				sendHolder.mLayoutStatusContainer = 
						(RelativeLayout) convertView
							.findViewById(R.id.message_layout_status_container);
				sendHolder.mLayoutStatus = (LinearLayout) convertView
						.findViewById(R.id.message_layout_status);
				sendHolder.mHtvStatus = 
					(HandyTextView) convertView
						.findViewById(R.id.message_htv_status);
				sendHolder.mLayoutMessageContainer = 
					(LinearLayout) convertView
						.findViewById(R.id.message_layout_messagecontainer);
				sendHolder.mLayoutUserPhotoContainer = 
					(LinearLayout) convertView
						.findViewById(R.id.message_layout_userphoto_container);
				sendHolder.mIvPhotoView = (ImageView) convertView
						.findViewById(R.id.message_iv_userphoto);
				convertView.setTag(sendHolder);
				break;
			case TYPE_RECEVIE:
				convertView = View.inflate(mContext,
						R.layout.message_group_recevie_template, null);
				LogUtils.d("init RecevieHolder");
				recevieHolder = new RecevieViewHolder();
				recevieHolder.mLayoutTimeStampContainer = 
					(RelativeLayout) convertView
						.findViewById(R.id.message_layout_timecontainer);
				recevieHolder.mHtvTimeStampTime = 
					(HandyTextView) convertView
						.findViewById(R.id.message_timestamp_htv_time);
				recevieHolder.mHtvTimeStampDistance = 
					(HandyTextView) convertView
						.findViewById(R.id.message_timestamp_htv_distance);
				recevieHolder.mLayoutStatusContainer = 
					(RelativeLayout) convertView
						.findViewById(R.id.message_layout_status_container);
				recevieHolder.mLayoutStatus = 
					(LinearLayout) convertView
						.findViewById(R.id.message_layout_status);
				recevieHolder.mHtvStatus = 
					(HandyTextView) convertView
						.findViewById(R.id.message_htv_status);
				recevieHolder.mLayoutMessageContainer = 
					(LinearLayout) convertView
						.findViewById(R.id.message_layout_messagecontainer);
				recevieHolder.mLayoutUserPhotoContainer = 
					(LinearLayout) convertView
						.findViewById(R.id.message_layout_userphoto_container);
				recevieHolder.mIvPhotoView = 
					(ImageView) convertView
						.findViewById(R.id.message_iv_userphoto);
				convertView.setTag(recevieHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_SEND:
				LogUtils.d("get SendHolder");
				sendHolder = (SendViewHolder) convertView.getTag();
				break;
			case TYPE_RECEVIE:
				LogUtils.d("get RecevieHolder");
				recevieHolder = (RecevieViewHolder) convertView.getTag();
				break;
			}
		}
		// bubbles.get(position) needs the message to have come in through add or addAll, so a
		// bubble exists at the same index.
		switch (type) {
		case TYPE_SEND:
			LogUtils.d("init SendMsg");
			SendMessageItem.getInstance(mContext).fillMessage(sendHolder, msg,
					bubbles.get(position));
			break;
		case TYPE_RECEVIE:
			LogUtils.d("init ReceiveMsg");
			RecevieMessageItem.getInstance(mContext).fillMessage(recevieHolder,
					msg, bubbles.get(position));
			break;
		}
		return convertView;

	}

	/**
	 * Row views for a sent message, looked up once at inflation and passed to
	 * SendMessageItem.fillMessage on every bind.
	 */
	public class SendViewHolder {
		public RelativeLayout mLayoutTimeStampContainer;
		public HandyTextView mHtvTimeStampTime;
		public HandyTextView mHtvTimeStampDistance;
		public RelativeLayout mLayoutStatusContainer;
		public LinearLayout mLayoutStatus;
		public HandyTextView mHtvStatus;
		public LinearLayout mLayoutMessageContainer;
		public LinearLayout mLayoutUserPhotoContainer;
		public ImageView mIvPhotoView;

	}

	/**
	 * Row views for a received message, looked up once at inflation and passed to
	 * RecevieMessageItem.fillMessage on every bind.
	 */
	public class RecevieViewHolder {
		public RelativeLayout mLayoutTimeStampContainer;
		public HandyTextView mHtvTimeStampTime;
		public HandyTextView mHtvTimeStampDistance;
		public RelativeLayout mLayoutStatusContainer;
		public LinearLayout mLayoutStatus;
		public HandyTextView mHtvStatus;
		public LinearLayout mLayoutMessageContainer;
		public LinearLayout mLayoutUserPhotoContainer;
		public ImageView mIvPhotoView;

	}

	/**
	 * Appends the messages, then builds one bubble per message in the same order so both lists
	 * keep equal length. A sent message gets a bubble made with false and a received one with
	 * true.
	 */
	public void addAll(ArrayList<HomeLandMessageBean> list) {
		messageList.addAll(list);
		ArrayList<VoiceMessageBubble> bubbleList = new ArrayList<VoiceMessageBubble>();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			HomeLandMessageBean bean = list.get(i);
			boolean isSend;
			if (userType.equals("2")) {
				isSend = bean.fromId.equals(SharedPreferenceUtils
						.getString("childId"));
			} else {
				isSend = bean.fromId.equals(SharedPreferenceUtils
						.getString("userId"));
			}
			VoiceMessageBubble bubble;
			if (isSend) {
				bubble = new VoiceMessageBubble(mContext, false);
			} else {
				bubble = new VoiceMessageBubble(mContext, true);
			}
			// Each bubble gets the message's audio source, id and duration; videoTime becomes its
			// text through string concatenation.
			bubble.setAudioUrl(bean.video,bean.id);
			bubble.setTime(""+bean.videoTime);
			bubble.setBubbleListener(new BubbleListener() {
				@Override
				public void playStoped(Bubble mBubble) {
				}

				// If a different bubble (by id) starts, the previous one is stopped first and this
				// one becomes current. Restarting the same clip, with equal ids, stops nothing.
				@Override
				public void playStart(Bubble mBubble) {
					if (nowPlayBubble != null
							&& !nowPlayBubble.getmId().equals(mBubble.getmId())) {
						nowPlayBubble.stopPlay();
					}
					nowPlayBubble= mBubble;
				}

				@Override
				public void playFail(Bubble mBubble) {
					Log.e("", "playFail id=" + mBubble.getmId() + "  playFail url="+ mBubble.getUrl());
				}

				@Override
				public void playCompletion(Bubble mBubble) {
				}
			});
			bubbleList.add(bubble);
		}
		bubbles.addAll(bubbleList);
	}

	/**
	 * Single-message form of the bulk append: the message and its bubble are both added at the
	 * end, so indexes stay paired.
	 */
	public void add(HomeLandMessageBean bean) {
		messageList.add(bean);
		boolean isSend;
		if (userType.equals("2")) {
			isSend = bean.fromId.equals(SharedPreferenceUtils.getString("childId"));
		} else {
			isSend = bean.fromId.equals(SharedPreferenceUtils.getString("userId"));
		}
		VoiceMessageBubble bubble;
		if (isSend) {
			bubble = new VoiceMessageBubble(mContext, false);
		} else {
			bubble = new VoiceMessageBubble(mContext, true);
		}
		bubble.setAudioUrl(bean.video, bean.id);
		bubble.setTime("" + bean.videoTime);
		bubble.setBubbleListener(new BubbleListener() {
			@Override
			public void playStoped(Bubble mBubble) {
			}

			// Stops the bubble that was playing when another one starts, then records this one as
			// playing.
			@Override
			public void playStart(Bubble mBubble) {
				if (nowPlayBubble != null
						&& !nowPlayBubble.getmId().equals(mBubble.getmId())) {
					nowPlayBubble.stopPlay();
				}
				nowPlayBubble = mBubble;
			}

			@Override
			public void playFail(Bubble mBubble) {
				Log.e("", "playFail id=" + mBubble.getId() + "  playFail url="
						+ mBubble.getUrl());
			}

			@Override
			public void playCompletion(Bubble mBubble) {
			}
		});
		bubbles.add(bubble);
	}

	/**
	 * Both lists are emptied together so their indexes stay aligned for later adds.
	 */
	public void clear() {
		messageList.clear();
		bubbles.clear();
	}

	/**
	 * Inserts messages at index and their bubbles at the same index. For example, index 0 with 5
	 * older messages shifts every existing message and bubble up by 5, keeping each pair together.
	 * The bubble ArrayList throws if index is greater than its size.
	 */
	public void addAll(int index, ArrayList<HomeLandMessageBean> list) {
		messageList.addAll(index, list);
		ArrayList<VoiceMessageBubble> bubbleList = new ArrayList<VoiceMessageBubble>();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			HomeLandMessageBean bean = list.get(i);
			boolean isSend;
			if (userType.equals("2")) {
				isSend = bean.fromId.equals(SharedPreferenceUtils
						.getString("childId"));
			} else {
				isSend = bean.fromId.equals(SharedPreferenceUtils
						.getString("userId"));
			}
			VoiceMessageBubble bubble;
			if (isSend) {
				bubble = new VoiceMessageBubble(mContext, false);
			} else {
				bubble = new VoiceMessageBubble(mContext, true);
			}
			bubble.setAudioUrl(bean.video,bean.id);
			bubble.setTime(""+bean.videoTime);
			bubble.setBubbleListener(new BubbleListener() {
				@Override
				public void playStoped(Bubble mBubble) {
				}

				@Override
				public void playStart(Bubble mBubble) {
					if (nowPlayBubble != null
							&& !nowPlayBubble.getmId().equals(mBubble.getmId())) {
						nowPlayBubble.stopPlay();
					}
					nowPlayBubble= mBubble;
				}

				@Override
				public void playFail(Bubble mBubble) {
					Log.e("", "playFail id=" + mBubble.getId() + "  playFail url="+ mBubble.getUrl());
				}

				@Override
				public void playCompletion(Bubble mBubble) {
				}
			});
			bubbleList.add(bubble);
		}
		bubbles.addAll(index, bubbleList);
	}

}
