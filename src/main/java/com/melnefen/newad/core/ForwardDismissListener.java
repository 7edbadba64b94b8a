/*
 * Passes a dismissal on to an optional listener, so the listener may be null.
 */
package com.melnefen.newad.core;

import android.content.DialogInterface;

class ForwardDismissListener implements DialogInterface.OnDismissListener {
	private final DialogInterface.OnDismissListener listener;

	ForwardDismissListener(DialogInterface.OnDismissListener listener) {
		this.listener = listener;
	}

	public void onDismiss(DialogInterface dialog) {
		if (listener != null) {
			listener.onDismiss(dialog);
		}
	}
}
