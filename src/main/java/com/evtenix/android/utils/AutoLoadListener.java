/*
 * Scroll listener that calls its callback when scrolling stops with the last item on screen.
 */
package com.evtenix.android.utils;

import android.widget.AbsListView;

/**
 * 列表滚动到底部时自动加载更多的数据
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

	public interface AutoLoadCallBack {
		void execute(String url);
	}

	private AutoLoadCallBack mCallBack;

	public AutoLoadListener(AutoLoadCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且最后一项可见时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The count check skips empty lists, where getCount() - 1 is -1 and would match an
			// invalid last visible position of -1. With 20 items the call fires once position 19
			// is visible.
			mCallBack.execute("");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
