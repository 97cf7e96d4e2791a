/*
 * Shows a dialog in the BaseDialog style whose layout holds a text view set to the message given
 * at construction.
 */
package com.evtenix.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evtenix.android.R;

/**
 * 带提示文字的进度对话框
 */
public class CustomProgressDialog extends Dialog {

	private String mMessage;

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.BaseDialog);
		// The text is kept until onCreate, because the content view and its TextView exist only
		// after setContentView.
		this.mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);
		((TextView) findViewById(R.id.progress_dialog_content)).setText(mMessage);
		// Only touches outside the dialog are blocked, and the back key can still cancel it
		// because setCancelable is never called.
		setCanceledOnTouchOutside(false);
	}
}
