/*
 * Loads the saved downloads map and the ad slots from AdStore on the UI thread. It then passes the
 * slots to setTypes, which builds the tabs and pages.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;

import com.melnefen.newad.core.store.AdStore;

class LoadAdsRunnable implements Runnable {
	final AdWallView wall;

	LoadAdsRunnable(AdWallView wall) {
		this.wall = wall;
	}

	@Override
	public void run() {
		Context ctx = wall.getContext();
		wall.downloads = AdStore.loadDownloads(ctx);
		wall.setTypes(AdStore.loadSlots(ctx));
	}
}
