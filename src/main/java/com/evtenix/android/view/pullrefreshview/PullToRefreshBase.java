/*
 * A vertical LinearLayout of header, refreshable view and footer, with negative padding that keeps
 * the header and footer just outside its edges. Touch handling decides whether a drag begins,
 * scrolls the whole layout by half of the finger's travel, and sets the header or footer state as
 * the pull passes its height. On release, onRelease either starts a refresh and calls the
 * listener, or scrolls back to 0. The caller must end a refresh with onPullDownRefreshComplete or
 * onPullUpRefreshComplete. Subclasses supply the inner view and say when it sits at its top or
 * bottom.
 */
package com.evtenix.android.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的基类：竖直排列头部、可刷新的View（T）和底部，头部和底部平时藏在边界外，
 * 拉动时露出来，拉过它们的高度松开就回调OnRefreshListener
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新的回调
	 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉松开后：刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉松开后或滚动到底部：加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 拉动距离和手指移动距离的比例 */
	private static final float OFFSET_RADIO = 2.0f;

	/**
	 * May stay null, and then pulls still animate but no refresh is reported.
	 */
	private OnRefreshListener<T> mRefreshListener;
	protected T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private boolean mPullRefreshEnabled = true;
	/**
	 * Pulling up to load is off until a caller turns it on, while pulling down to refresh starts
	 * on.
	 */
	private boolean mPullLoadEnabled = false;
	/**
	 * The distance a finger may move before a drag can begin, as the platform defines it.
	 */
	private final int mTouchSlop;
	/**
	 * The Y of the last DOWN, or of the point where the current drag began.
	 */
	private float mLastMotionY;
	/** 正在拉动；mPullDown为true是下拉，false是上拉 */
	private boolean mIsBeingDragged;
	/**
	 * Fixed when a drag starts, and read again in onRelease to know which end was pulled.
	 */
	private boolean mPullDown;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The child order header, view, footer and the padding set last depend on each other: the
		// top padding equals minus the header height and the bottom padding minus the footer
		// height, so at scroll 0 only the middle view shows.
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A height of 0 with weight 1 makes the refreshable view fill the space the header and
		// footer leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 头部和底部藏在上下边界之外
		setPadding(0, -mHeaderLayout.getContentSize(), 0, -mFooterLayout.getContentSize());
	}

	/** 创建可刷新的View */
	protected abstract T createRefreshableView(Context context);

	/** 可刷新的View是否在顶部（可以下拉） */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的View是否在底部（可以上拉） */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	protected boolean isPullRefreshing() {
		// A running refresh is known from the header's state alone; there is no separate flag.
		return mHeaderLayout.getState() == LoadingLayout.STATE_REFRESHING;
	}

	protected boolean isPullLoading() {
		return mFooterLayout.getState() == LoadingLayout.STATE_REFRESHING;
	}

	/**
	 * 下拉刷新完成，收起头部
	 */
	public void onPullDownRefreshComplete() {
		// A call made when no refresh is running changes nothing, so a stray or repeated call is
		// harmless.
		if (isPullRefreshing()) {
			mHeaderLayout.setState(LoadingLayout.STATE_RESET);
			// Scrolling back to 0 hides the header behind the padding again.
			scrollTo(0, 0);
		}
	}

	/**
	 * 上拉加载完成，收起底部
	 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mFooterLayout.setState(LoadingLayout.STATE_RESET);
			scrollTo(0, 0);
		}
	}

	/** 回调加载更多（上拉松开或滚动到底部时） */
	protected void callPullUpToRefresh() {
		// Both release-to-load and scroll-to-load in PullToRefreshListView come through here.
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true once a drag has started takes the rest of the gesture away from the inner
		// view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfReady(event.getY());
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsBeingDragged = false;
			// Only claims the gesture when some kind of pull is enabled.
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			// Reached when no child took the touch. Until the drag starts the event is still
			// consumed, so later MOVE events keep coming.
			if (!mIsBeingDragged) {
				startDragIfReady(event.getY());
				return true;
			}
			// The layout moves half as far as the finger. A finger 300 px past the drag start
			// gives an offset of 150, and with a 120 px header that is past 120, so the state
			// becomes RELEASE_TO_REFRESH.
			int offset = (int) ((event.getY() - mLastMotionY) / OFFSET_RADIO);
			if (mPullDown) {
				// Clamped at 0, so moving back beyond the start doesn't scroll the other way and
				// show the footer.
				offset = Math.max(offset, 0);
				scrollTo(0, -offset);
				mHeaderLayout.setState(offset > mHeaderLayout.getContentSize()
						? LoadingLayout.STATE_RELEASE_TO_REFRESH : LoadingLayout.STATE_PULL_TO_REFRESH);
			} else {
				// For a pull up the sign flips: moving 300 px up gives -150, which becomes 150,
				// and scrollTo(0, 150) shows the footer below.
				offset = Math.max(-offset, 0);
				scrollTo(0, offset);
				mFooterLayout.setState(offset > mFooterLayout.getContentSize()
						? LoadingLayout.STATE_RELEASE_TO_REFRESH : LoadingLayout.STATE_PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so an interrupted drag still loads or snaps back rather
			// than staying half open.
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				onRelease();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 手指移动超过touchSlop时判断是否开始拉动：在顶部向下拉为下拉刷新，在底部向上拉为上拉加载
	 */
	private void startDragIfReady(float y) {
		float deltaY = y - mLastMotionY;
		// Moves within the slop are ignored, and no new drag starts while either end is refreshing
		// or loading.
		if (mIsBeingDragged || Math.abs(deltaY) <= mTouchSlop || isPullRefreshing() || isPullLoading()) {
			return;
		}
		// Direction decides the end: moving down at the top pulls the header, and moving up at the
		// bottom pulls the footer. Any other move leaves mIsBeingDragged false.
		if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
			mPullDown = true;
			mIsBeingDragged = true;
		} else if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
			mPullDown = false;
			mIsBeingDragged = true;
		}
		if (mIsBeingDragged) {
			// Offsets count from where the drag began, so the slop distance doesn't make the
			// layout jump.
			mLastMotionY = y;
		}
	}

	/**
	 * 松开手指：拉过头部（底部）的高度就开始刷新（加载）并停在头部（底部）处，否则收回
	 */
	private void onRelease() {
		// A header that is refreshing stays fully visible, since the scroll equals its height,
		// until onPullDownRefreshComplete.
		if (mPullDown && mHeaderLayout.getState() == LoadingLayout.STATE_RELEASE_TO_REFRESH) {
			mHeaderLayout.setState(LoadingLayout.STATE_REFRESHING);
			scrollTo(0, -mHeaderLayout.getContentSize());
			if (mRefreshListener != null) {
				mRefreshListener.onPullDownToRefresh(this);
			}
		} else if (!mPullDown && mFooterLayout.getState() == LoadingLayout.STATE_RELEASE_TO_REFRESH) {
			mFooterLayout.setState(LoadingLayout.STATE_REFRESHING);
			scrollTo(0, mFooterLayout.getContentSize());
			callPullUpToRefresh();
		} else {
			// A pull released short of the threshold resets both ends and scrolls back to 0.
			mHeaderLayout.setState(LoadingLayout.STATE_RESET);
			mFooterLayout.setState(LoadingLayout.STATE_RESET);
			scrollTo(0, 0);
		}
	}
}
