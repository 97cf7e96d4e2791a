/*
 * Shows a loading dialog built from the load_view layout and returns it for the caller to dismiss.
 */
package com.evtenix.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.evtenix.android.R;

/**
 * 加载自定义对话框
 *
 */
public class CustomerProgressDialog {
	
	
	public static Dialog showLoadingProcessDialog( Context context){
		Dialog progressDialog = new AlertDialog.Builder(context).create();	
		// The layout is set after show(), since AlertDialog installs its own content when first
		// shown.
		progressDialog.show();
		progressDialog.setContentView(R.layout.load_view);
		return progressDialog;
	}
}
