/*
 * Plays one audio clip per bubble through a MediaPlayer created fresh on each start. A click
 * toggles on the playing flag. startPlay prepares asynchronously with the spinner shown, and
 * onPrepared shows the length and starts playback. Stop, completion and error all go through
 * release, which frees the player and clears the spinner and selected state, and the optional
 * listener hears of each of these transitions.
 */
package com.evtenix.android.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtenix.android.R;

/**
 * 语音气泡：点击播放一段语音(网络地址或本地文件)，再点击停止。
 * 子类给出布局(含 layout_bubble_main、img_bubble_wave、text_bubble_time、
 * progressbar_audio_prepareing、img_audio_error)并设置地址。
 */
public abstract class Bubble extends LinearLayout implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	protected String url;
	protected String mId;
	protected BubbleListener bubbleListener;
	protected MediaPlayer mPlayer;
	/**
	 * True from a successful prepareAsync call until stop, completion or failure, so it is already
	 * true while preparing, before any sound plays.
	 */
	protected boolean playing;

	protected View mMainLayout;
	protected ImageView mWaveIv;
	protected TextView mTimeTv;
	protected ProgressBar mPreparePb;
	protected ImageView mErrorIv;

	public Bubble(Context context, int layoutId) {
		super(context);
		View.inflate(context, layoutId, this);
		mMainLayout = findViewById(R.id.layout_bubble_main);
		mWaveIv = (ImageView) findViewById(R.id.img_bubble_wave);
		mTimeTv = (TextView) findViewById(R.id.text_bubble_time);
		mPreparePb = (ProgressBar) findViewById(R.id.progressbar_audio_prepareing);
		mErrorIv = (ImageView) findViewById(R.id.img_audio_error);
		mMainLayout.setOnClickListener(this);
	}

	public String getUrl() {
		return url;
	}

	public String getmId() {
		return mId;
	}

	public void setBubbleListener(BubbleListener listener) {
		this.bubbleListener = listener;
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void onClick(View v) {
		if (playing) {
			stopPlay();
		} else {
			startPlay();
		}
	}

	/** 开始播放 */
	public void startPlay() {
		// An error icon left from an earlier attempt is cleared so a retry starts clean.
		mErrorIv.setVisibility(View.GONE);
		// A null or empty address counts as a failure: the error icon shows and playFail is sent,
		// without creating a player.
		if (TextUtils.isEmpty(url)) {
			onFail();
			return;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			onFail();
			return;
		}
		playing = true;
		mPreparePb.setVisibility(View.VISIBLE);
		mMainLayout.setSelected(true);
		if (bubbleListener != null) {
			bubbleListener.playStart(this);
		}
	}

	/** 停止播放 */
	public void stopPlay() {
		release();
		// playStoped is only sent when a play was active, so stopPlay on an idle bubble just
		// releases and resets the views.
		if (playing) {
			playing = false;
			if (bubbleListener != null) {
				bubbleListener.playStoped(this);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPreparePb.setVisibility(View.GONE);
		// Whole seconds from the millisecond duration: 4500 ms shows as 4''.
		mTimeTv.setText(mp.getDuration() / 1000 + "''");
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		playing = false;
		if (bubbleListener != null) {
			bubbleListener.playCompletion(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onFail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void onFail() {
		release();
		// Failure clears playing without sending playStoped; listeners get playFail instead.
		playing = false;
		mErrorIv.setVisibility(View.VISIBLE);
		if (bubbleListener != null) {
			bubbleListener.playFail(this);
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPreparePb.setVisibility(View.GONE);
		mMainLayout.setSelected(false);
	}
}
