/*
 * A title bar view whose constructors all inflate the title_bar layout and keep references to its
 * left image, center text and right text views. The setters show or hide the right part through
 * its parent layout, and change texts and backgrounds only where a non-null value is passed.
 */
package com.evtenix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenix.android.R;

public class TitleBar extends RelativeLayout {

	/**
	 * Public, so callers can change these views directly.
	 */
	public ImageView mLeftView;
	public TextView mRightView, mCenterView;
	public View mLeftLayout, mRightLayout;

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBar(Context context) {
		super(context);
		init();
	}

	private void init() {

		// Inflated without a parent and then added as one child, so the layout's root sits inside
		// this RelativeLayout.
		View rootView = inflate(getContext(), R.layout.title_bar, null);

		mLeftView = (ImageView) rootView.findViewById(R.id.left_view);
		mCenterView = (TextView) rootView.findViewById(R.id.center_view);
		mRightView = (TextView) rootView.findViewById(R.id.right_view);
		
		 mLeftLayout = rootView.findViewById(R.id.left_view_parent);
		 mRightLayout = rootView.findViewById(R.id.right_view_parent);

		addView(rootView);
	}

	public void setLeftViewBg(int bgRes) {
		mLeftView.setBackgroundResource(bgRes);
	}

	/**
	 * In this resource-id variant, a hidden right part is GONE and gives up its space in the
	 * layout.
	 */
	public void setViewText(boolean showRightView, Integer rightBgRes,
			Integer centerTextRes, Integer rightTextRes) {
		if (showRightView) {
			mRightLayout.setVisibility(VISIBLE);
			if (rightBgRes != null)
				mRightView.setBackgroundResource(rightBgRes);
		} else {
			mRightLayout.setVisibility(GONE);
		}
		if (centerTextRes != null)
			mCenterView.setText(centerTextRes);
		if (rightTextRes != null)
			mRightView.setText(rightTextRes);
	}
	
	public void setViewText(boolean showRightView, Integer rightBgRes,
			String centerText, String rightText) {
		if (showRightView) {
			mRightLayout.setVisibility(VISIBLE);
			if (rightBgRes != null)
				mRightView.setBackgroundResource(rightBgRes);
		} else {
			// Unlike the resource-id variant, this keeps the right part's space while it is
			// hidden.
			mRightLayout.setVisibility(INVISIBLE);
		}
		if (centerText != null)
			mCenterView.setText(centerText);
		if (rightText != null)
			mRightView.setText(rightText);
	}
}
