/*
 * Runs once fetchAds finishes. It reloads the task's page from AdStore instead of using the list
 * passed in, then posts a NotifyAdapterRunnable so the adapter is updated on the UI thread.
 */
package com.melnefen.newad.core.adwall;

import com.melnefen.newad.core.AdsCallback;
import com.melnefen.newad.core.store.AdStore;

import java.util.ArrayList;

class AdsLoadedCallback implements AdsCallback {
	final LoadAdsTask task;

	AdsLoadedCallback(LoadAdsTask task) {
		this.task = task;
	}

	@Override
	public void onLoaded(ArrayList adTags) {
		task.items = AdStore.loadItems(task.wall.getContext(), task.page);
		task.wall.post(new NotifyAdapterRunnable(this));
	}
}
