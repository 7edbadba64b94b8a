/*
 * Handles the close button. It dismisses the dialog given to SplashAdView; when no dialog was
 * given, a click does nothing.
 */
package com.melnefen.newad.core.adwall;

import android.view.View;

/**
 * 显示窗口关闭
 */
class DismissClickListener implements View.OnClickListener {

	final SplashAdView owner;

	DismissClickListener(SplashAdView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.dialog != null) owner.dialog.dismiss();
	}
}
