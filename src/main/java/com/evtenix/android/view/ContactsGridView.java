package com.evtenix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its cells: it takes the full height of its rows, so several of them
 * can sit inside one ScrollView.
 */
public class ContactsGridView extends GridView {

	public ContactsGridView(Context context) {
		super(context);
	}

	public ContactsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
