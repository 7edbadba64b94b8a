/*
 * Consumes every key on the dialog it is attached to. On back, an Activity context is finished and
 * the dialog is dismissed. Any other context only has its keys swallowed.
 */
package com.melnefen.newad.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	private final Context context;

	BackKeyListener(Context context) {
		this.context = context;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && context instanceof Activity) {
			((Activity) context).finish();
			dialog.dismiss();
		}
		// 让物理按钮失效
		return true;
	}
}
