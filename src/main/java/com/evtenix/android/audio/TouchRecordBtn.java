/*
 * Button that records while held: touching down starts a RecordUtil recording, lifting the finger
 * keeps it and reports completion, and a cancelled gesture discards it.
 */
package com.evtenix.android.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.evtenix.android.audio.RecordUtil.RecordListener;

/**
 * 按住录音、松开结束的按钮
 */
public class TouchRecordBtn extends Button {

	private RecordUtil mRecordUtil = new RecordUtil();

	public TouchRecordBtn(Context context) {
		super(context);
	}

	public TouchRecordBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRecordListener(RecordListener listener) {
		mRecordUtil.setRecordListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			mRecordUtil.startRecord();
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			mRecordUtil.stopRecord(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			mRecordUtil.stopRecord(false);
			break;
		}
		// Returning true for every event keeps the later up and cancel events coming to this view;
		// normal click handling is skipped because super.onTouchEvent is never called.
		return true;
	}
}
