package com.melnefen.newad.core;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Calls buyCoin again on every dismissal, so the buy flow comes back until the balance reaches the
 * threshold.
 */
class ReshowListener implements DialogInterface.OnDismissListener {
	final HandlerCallback handlerCallback;
	private final Context context;

	ReshowListener(HandlerCallback handlerCallback, Context context) {
		this.handlerCallback = handlerCallback;
		this.context = context;
	}

	public void onDismiss(DialogInterface dialog) {

		AdUtils.buyCoin(context, this, true);
	}
}
