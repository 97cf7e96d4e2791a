/*
 * A PullToRefreshBase around a ListView that can also load more by scrolling. setScrollLoadEnabled
 * adds a second footer inside the list, and onScrollStateChanged starts a load when that footer is
 * in view, the list is idle or flinging, there is more data and no pull refresh is running.
 * setHasMoreData stops such loads and shows the no-more-data text, and onPullUpRefreshComplete
 * resets both footers.
 */
package com.evtenix.android.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView；打开滚动加载（setScrollLoadEnabled）后，列表底部显示加载条，
 * 滚动到底部停下时自动加载更多
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	/** 列表内的加载更多底部 */
	private LoadingLayout mLoadMoreFooter;
	/**
	 * While this is false the in-list footer may be null.
	 */
	private boolean mScrollLoadEnabled = false;
	/**
	 * Set to false through setHasMoreData, and then scroll loading stops until it is set to true
	 * again.
	 */
	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		// This view receives the list's scroll state changes for scroll-to-load.
		listView.setOnScrollListener(this);
		return listView;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		// The footer is created once and added as a non-selectable footer row; turning the option
		// off later only hides it.
		if (scrollLoadEnabled && mLoadMoreFooter == null) {
			mLoadMoreFooter = new LoadingLayout(getContext(), false);
			mRefreshableView.addFooterView(mLoadMoreFooter, null, false);
		}
		if (mLoadMoreFooter != null) {
			mLoadMoreFooter.setVisibility(scrollLoadEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置是否还有更多数据；没有时底部显示“没有更多数据”，不再加载
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (mLoadMoreFooter != null) {
			// Turning more data back on resets the footer to its normal hint.
			mLoadMoreFooter.setState(hasMoreData ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE_DATA);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		// The outer footer is reset only if it was loading; the footer inside the list is checked
		// the same way, so NO_MORE_DATA survives this call.
		super.onPullUpRefreshComplete();
		if (mLoadMoreFooter != null && mLoadMoreFooter.getState() == LoadingLayout.STATE_REFRESHING) {
			mLoadMoreFooter.setState(LoadingLayout.STATE_RESET);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// An empty or unlaid list counts as being at the top, so it can always be pulled to
		// refresh.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// The first row must be showing and fully below the top padding; a partly scrolled first
		// row isn't enough.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		int childCount = mRefreshableView.getChildCount();
		if (adapter == null || adapter.isEmpty() || childCount == 0) {
			return true;
		}
		// The last adapter item must be showing with its bottom inside the list's height.
		return mRefreshableView.getLastVisiblePosition() >= adapter.getCount() - 1
				&& mRefreshableView.getChildAt(childCount - 1).getBottom() <= mRefreshableView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停下（或快速滑动）时底部已经出现：自动加载更多
		if (mScrollLoadEnabled && mHasMoreData && !isPullRefreshing()
				&& mLoadMoreFooter.getState() != LoadingLayout.STATE_REFRESHING
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			// Reaching here needs scroll loading on, more data, no pull refresh, no load already
			// running, the list idle or flinging, and the last position shown. getCount includes
			// the footer row, so that means the footer is visible. mScrollLoadEnabled is tested
			// first, so a footer that was never created is never read.
			mLoadMoreFooter.setState(LoadingLayout.STATE_REFRESHING);
			callPullUpToRefresh();
		}
	}

	/**
	 * Required by OnScrollListener, and empty because loads are decided only when the scroll state
	 * changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
