/*
 * When the card dialog appears, reports each item as shown, starts the countdown only at launch,
 * and always starts auto-scroll. Every item must be an AdInfo, because each one is cast to that
 * type.
 */
package com.melnefen.newad.core;

import android.content.Context;
import android.content.DialogInterface;

import com.melnefen.newad.core.adwall.SplashAdView;
import com.melnefen.newad.core.model.AdInfo;
import com.melnefen.newad.core.util.CoreUtils;

import java.util.ArrayList;

class ShowListener implements DialogInterface.OnShowListener {
	private final ArrayList items;
	private final Context context;
	private final boolean launch;
	private final SplashAdView splash;

	ShowListener(ArrayList items, Context context, boolean launch,
			SplashAdView splash) {
		this.items = items;
		this.context = context;
		this.launch = launch;
		this.splash = splash;
	}

	public void onShow(DialogInterface dialog) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			CoreUtils.reportShow(context,
					(AdInfo) items.get(i));
		}

		if (launch) {
			splash.startCountdown();
		}
		splash.startAutoScroll();
	}
}
