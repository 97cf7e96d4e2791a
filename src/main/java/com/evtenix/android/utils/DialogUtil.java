/*
 * Builds reusable dialogs: a custom progress dialog, a titled list dialog whose rows come from
 * ListDialogAdapter, and a confirm-then-call dialog. The two factory methods return their dialog
 * without showing it. call shows its dialog itself and starts the phone call only after the user
 * confirms.
 */
package com.evtenix.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evtenix.android.adapter.ListDialogAdapter;
import com.evtenix.android.view.CustomProgressDialog;

import java.util.List;

public class DialogUtil {

	public static Dialog createProgressDialog(Context context, String message) {
		return new CustomProgressDialog(context, message);
	}

	public static Dialog createListDialog(Context context, String title,
			List<String> data, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		final ListDialogAdapter adapter = new ListDialogAdapter(context, data,
				null);
		builder.setAdapter(adapter, listener);
		Dialog dialog = builder.create();
		// Touching outside the list dismisses it without invoking the click listener.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static void call(final String number, final Context context) {
		// An empty number or the literal "null" shows nothing at all.
		if (!TextUtils.isEmpty(number) && !"null".equals(number)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("拔打电话").setMessage("您确定要拔打吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials immediately rather than opening the dialer, and it
							// needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + number));
							context.startActivity(intent);
						}
					}).setNegativeButton("取消", null).show();
		}

	}

}
