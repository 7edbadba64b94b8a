/*
 * Broadcast receiver that adds nothing of its own and hands every broadcast to AdReceiver.
 */
package com.fendetra.dreamiris.receiver;

import android.content.Context;
import android.content.Intent;

import com.melnefen.newad.AdReceiver;

public class MyReceiver extends AdReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
