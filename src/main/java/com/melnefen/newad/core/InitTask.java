/*
 * Registers, schedules the alarm and then syncs, one after another on the thread that runs it.
 */
package com.melnefen.newad.core;

import android.content.Context;

import com.melnefen.newad.core.util.CoreUtils;

class InitTask implements Runnable {
	private final Context context;

	InitTask(Context context) {
		this.context = context;
	}

	public void run() {
		CoreUtils.register(context);
		AdUtils.scheduleTask(context);
		CoreUtils.sync(context);
	}
}
