/*
 * Handles the shared AdUtils handler's messages. 568 carries a Context and a dismiss listener in
 * an Object array and shows coin dialog mode 2 or removes the buy dialog. 598 starts a CheckThread
 * for type 3 cards. 589 opens buyCoin with a ReshowListener.
 */
package com.melnefen.newad.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.melnefen.newad.core.util.PrefsStore;

class HandlerCallback implements Handler.Callback {

	public boolean handleMessage(Message msg) {
		if (msg.what == 568) {
			AdUtils.started = true;
			Object[] array = (Object[]) msg.obj;
			Context context = (Context) array[0];

			PrefsStore prefs = AdUtils
					.prefs(context);

			int value = prefs.getInt("pref_key_coins",
					0);
			int showValue = prefs
					.getInt("pref_key_showbuycoin", 0);
			if (value < showValue) {

				AdUtils.showCoinDialog(context, 2,
						(DialogInterface.OnDismissListener) array[1], true);

			} else {

				AdUtils.removeBuyDialog(context,
						showValue);
			}
		} else if (msg.what == 598) {
			Context context = (Context) msg.obj;

			CheckThread thread = new CheckThread(context, false,
					null, 3);
			thread.start();

		} else if (msg.what == 589) {
			AdUtils.started = true;
			Context context = (Context) msg.obj;
			AdUtils.buyCoin(context, new ReshowListener(this, context), true);
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}
}
