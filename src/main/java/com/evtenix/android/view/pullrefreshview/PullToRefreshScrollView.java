/*
 * A PullToRefreshBase around a ScrollView, which counts as at the top when its scroll is 0 and at
 * the bottom when it can scroll no further.
 */
package com.evtenix.android.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Only an exact 0 counts as the top.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View child = mRefreshableView.getChildAt(0);
		if (child == null) {
			return true;
		}
		// Bottom means scrollY has reached the child height minus the view height. A 2000 px child
		// in an 800 px view is ready from scrollY 1200, and a child shorter than the view is
		// always ready.
		return mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
	}
}
