/*
 * Runs on the UI thread after a fetch. It shows the list, gives the adapter the items
 * AdsLoadedCallback reloaded, and asks it to redraw, even when the reload found nothing.
 */
package com.melnefen.newad.core.adwall;

class NotifyAdapterRunnable implements Runnable {
	final AdsLoadedCallback callback;

	NotifyAdapterRunnable(AdsLoadedCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.task.loadingView.showList();
		if (callback.task.adapter != null) {
			callback.task.adapter.items = callback.task.items;
			callback.task.adapter.notifyDataSetChanged();
		}
	}
}
