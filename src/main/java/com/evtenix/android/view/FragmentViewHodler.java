/*
 * A RelativeLayout that inflates a layout resource and adds it as a child stretched to fill this
 * container.
 */
package com.evtenix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FragmentViewHodler extends RelativeLayout {

	public FragmentViewHodler(Context context) {
		super(context);
	}
	
	
	/**
	 * Each call appends another child, and earlier content stays.
	 */
	public void setContentView(Context context,int resId){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent, the root's own layout attributes are dropped and replaced by the fill
		// params below.
		View v = inflater.inflate(resId, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.addView(v, params);
	}

}
