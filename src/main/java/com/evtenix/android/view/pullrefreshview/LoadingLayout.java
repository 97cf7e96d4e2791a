/*
 * The header or footer of a pull-to-refresh view, inflated from one of two layouts. setState shows
 * the hint text, arrow and progress bar that belong to each of five states. It measures itself
 * when constructed, so PullToRefreshBase can read getContentSize at once to hide it and to judge
 * how far a pull has gone. Only the header layout has an arrow and a last-updated time view; for
 * the footer these stay null, and every use checks for that.
 */
package com.evtenix.android.view.pullrefreshview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtenix.android.R;

/**
 * 下拉刷新的头部（pull_to_refresh_header）或上拉加载的底部（pull_to_load_footer），按状态显示提示文字、箭头和进度条
 */
class LoadingLayout extends FrameLayout {

	/** 初始状态 */
	static final int STATE_RESET = 0;
	/** 拉动中，还没到可以松开的距离 */
	static final int STATE_PULL_TO_REFRESH = 1;
	/** 拉过了头部（底部）的高度，松开即刷新（加载） */
	static final int STATE_RELEASE_TO_REFRESH = 2;
	/** 正在刷新（加载） */
	static final int STATE_REFRESHING = 3;
	/** 没有更多数据 */
	static final int STATE_NO_MORE_DATA = 4;

	/**
	 * Chooses between the header and footer strings in setState.
	 */
	private final boolean mIsHeader;
	/**
	 * PullToRefreshBase and PullToRefreshListView read this to tell whether a refresh or load is
	 * running.
	 */
	private int mState = STATE_RESET;
	private TextView mHintView;
	private TextView mTimeView;
	private View mArrowView;
	private View mProgressBar;

	LoadingLayout(Context context, boolean isHeader) {
		super(context);
		mIsHeader = isHeader;
		if (isHeader) {
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
			mHintView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
			mTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
			mArrowView = findViewById(R.id.pull_to_refresh_header_arrow);
			mProgressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
		} else {
			LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this);
			mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
			mProgressBar = findViewById(R.id.pull_to_load_footer_progressbar);
		}
		// Setting the state before measuring fills in the hint text, so the measured height
		// includes it.
		setState(STATE_RESET);
		// Measuring with UNSPECIFIED gives a real measured height before the view is attached
		// anywhere.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/** 内容的高度，拉动超过它时松开才刷新 */
	int getContentSize() {
		return getMeasuredHeight();
	}

	int getState() {
		return mState;
	}

	void setState(int state) {
		mState = state;
		// The progress bar appears only while refreshing, and in every other state it is GONE.
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (mArrowView != null) {
			// INVISIBLE rather than GONE keeps the arrow's space, so the layout doesn't shift when
			// loading starts.
			mArrowView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
			// 箭头朝下为下拉，朝上为松开
			mArrowView.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
		}
		// RESET and PULL_TO_REFRESH both fall to the default case and show the normal hint.
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			mHintView.setText(mIsHeader ? R.string.pull_to_refresh_header_hint_ready
					: R.string.pull_to_refresh_footer_hint_ready);
			break;
		case STATE_REFRESHING:
			// Header and footer share this loading text.
			mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case STATE_NO_MORE_DATA:
			mHintView.setText(R.string.pull_to_refresh_no_more_data);
			break;
		default:
			mHintView.setText(mIsHeader ? R.string.pull_to_refresh_header_hint_normal
					: R.string.pull_to_refresh_header_hint_normal2);
			break;
		}
	}

	void setLastUpdatedLabel(CharSequence label) {
		if (mTimeView != null) {
			// TextUtils.isEmpty treats null as empty, so a null or "" label hides the time view.
			mTimeView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
			// The label follows a fixed prefix string. A null label would print as "null", but the
			// view is hidden in that case.
			mTimeView.setText(getContext().getString(R.string.pull_to_refresh_header_last_time) + label);
		}
	}
}
