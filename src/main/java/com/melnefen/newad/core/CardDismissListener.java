/*
 * On dismissal, stops the card's auto-scroll. At launch it then runs onDismiss, and otherwise it
 * queues the next 598 card message after pref_key_carddelayed minutes.
 */
package com.melnefen.newad.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.melnefen.newad.core.adwall.SplashAdView;

class CardDismissListener implements DialogInterface.OnDismissListener {
	private final SplashAdView splash;
	private final boolean launch;
	private final Runnable onDismiss;
	private final Context context;

	CardDismissListener(SplashAdView splash, boolean launch,
			Runnable onDismiss, Context context) {
		this.splash = splash;
		this.launch = launch;
		this.onDismiss = onDismiss;
		this.context = context;
	}

	public void onDismiss(DialogInterface dialog) {
		splash.stopAutoScroll();
		if (launch) {
			if (onDismiss != null)
				onDismiss.run();

		} else {
			int value = AdUtils.prefs(context).getInt(
					"pref_key_carddelayed", 0);
			if (value != 0) {
				Message msg = new Message();
				msg.what = 598;
				msg.obj = context;
				// Clears any earlier 598 message first, so only one card is ever waiting.
				AdUtils.handler.removeMessages(598);
				// For example, 30 minutes gives 1,800,000 ms.
				AdUtils.handler.sendMessageDelayed(msg, value * 60 * 1000);
			}
		}
	}
}
