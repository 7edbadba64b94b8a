/*
 * Loads card ads off the main thread, then posts ShowCardRunnable to the main handler. When
 * skipTime is false, the show time is recorded first. If the requested type is empty, type 2 ads
 * are fetched and type 3 is loaded instead.
 */
package com.melnefen.newad.core;

import android.content.Context;

import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.util.CoreUtils;

import java.util.ArrayList;

class CheckThread extends Thread {

	Context context;
	boolean skipTime;
	Runnable onDone;
	int type;
	ArrayList items;

	CheckThread(Context context, boolean skipTime, Runnable onDone, int type) {
		this.context = context;
		this.skipTime = skipTime;
		this.onDone = onDone;
		this.type = type;
	}

	public void run() {
		if (!skipTime)
			AdUtils.setLastShowCardTime(context,
					System.currentTimeMillis());
		items = AdStore.getAds(
				context, type);
		if (items.size() == 0) {
			CoreUtils.fetchAds(context, 2);

			items = AdStore.getAds(context,
					3);
		}

		// The loaded items stay in this thread's fields, which the posted runnable receives
		// through this.
		AdUtils.handler.post(new ShowCardRunnable(this));
	}
}
