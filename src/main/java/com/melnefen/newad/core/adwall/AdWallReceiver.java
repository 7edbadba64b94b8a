/*
 * Keeps an open ad wall in step with broadcasts sent through LocalBroadcastManager. It handles
 * three actions: a wall refresh, a points refresh, and the per-package message action carrying a
 * bundle from the download service. For wall refreshes and messages it may reload the wall's
 * downloads map from AdStore. It then calls notifyDataSetChanged on the adapter of the ad's page
 * and of page 0, so AdWallAdapter redraws rows from the new state.
 */
package com.melnefen.newad.core.adwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.model.AdDownload;

import java.util.HashMap;

class AdWallReceiver extends BroadcastReceiver {
	final AdWallView wall;

	AdWallReceiver(AdWallView wall) {
		this.wall = wall;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("jobernowl_ACTION_REFRESH_ADWALL".equals(action)) {
			AdDownload download = (AdDownload) intent
					.getSerializableExtra("download");

			// pageIndexByAid is keyed by the download's slotId. The map is reloaded only when that
			// slot has a page.
			if (download != null && wall.pageIndexByAid.containsKey(download.slotId)) {
				wall.downloads = AdStore.loadDownloads(context);
				Integer pageIndexInteger = (Integer) wall.pageIndexByAid
						.get(download.slotId);
				int pageIndex = pageIndexInteger.intValue();
				ListLoadingView customListView = (ListLoadingView) wall.pages
						.get(pageIndex);
				// A page may not have been created yet, so its list is skipped when absent.
				if (customListView != null) {
					AdWallAdapter adapter = (AdWallAdapter) customListView.listView
							.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}
			// Page 0 is refreshed after every wall refresh, even when the slot was unknown or the
			// download was missing.
			ListLoadingView customListView = (ListLoadingView) wall.pages
					.get(0);
			if (null != customListView) {
				AdWallAdapter adapter = (AdWallAdapter) customListView.listView
						.getAdapter();
				adapter.notifyDataSetChanged();
			}
		} else if ("jobernowl_ACTION_REFRESH_POINTS".equals(action)) {
			wall.setPoints(AdUtils.getCoins(context));
		} else if (AdWallView.messageAction.equals(action)) {
			Bundle data = intent.getBundleExtra("msg");
			if (data != null) {
				String aid = data.getString("aid");
				int msg_what = data.getInt("what");
				// The changes below apply to the freshly loaded object in memory. Nothing here
				// writes them back to AdStore.
				wall.downloads = AdStore.loadDownloads(context);
				AdDownload download = (AdDownload) wall.downloads.get(aid);
				if (null != download) {
					// Every message from the download service carries its url -> running map.
					if (data.containsKey("data")) {
						@SuppressWarnings("rawtypes")
						HashMap rewards = (HashMap) data
						.getSerializable("data");
						wall.rewards = rewards;
					}
					// The result depends on the what code: 589 marks the app installed, 583 ends
					// the pending state, and 586 marks the download as pending again.
					switch (msg_what) {
					case 589:
						download.installed = true;
						download.pending = false;
						// A package with a launch intent can be opened directly. Without one, the
						// button offers install instead.
						if (wall.packageManager.getLaunchIntentForPackage(download.packageName) != null) {
							download.state = StateButton.STATE_OPEN;
						} else {
							download.state = StateButton.STATE_INSTALL;
						}
						break;
					case 583:

						download.pending = false;
						// For example, 300 of 1000 bytes is paused. 1000 of 1000 becomes open or
						// install. With size 0 and no progress, neither branch runs and the state
						// stays as it was.
						if (download.progress < download.size) {
							// download incomplete
							download.state = StateButton.STATE_PAUSED;
						} else if (download.size > 0) {
							if (wall.packageManager.getLaunchIntentForPackage(download.packageName) != null) {
								download.state = StateButton.STATE_OPEN;
							} else {
								download.state = StateButton.STATE_INSTALL;
							}
						}
						break;
					case 586:
						download.pending = true;
						download.state = StateButton.STATE_DOWNLOAD;
						break;
					}
				
					// The ad's own page is refreshed, and page 0 as well unless that is the same
					// page. This avoids notifying the same adapter twice.
					if (wall.pageIndexByAid.containsKey(download.slotId)) {
						int pageIndex = ((Integer) wall.pageIndexByAid
								.get(download.slotId)).intValue();
						if (pageIndex != 0) {
							ListLoadingView customListView = (ListLoadingView) wall.pages
									.get(0);
							if (customListView != null) {
								AdWallAdapter adapter = (AdWallAdapter) customListView.listView
										.getAdapter();
								adapter.notifyDataSetChanged();
							}
						}
						ListLoadingView customListView = (ListLoadingView) wall.pages
								.get(pageIndex);
						if (customListView != null) {
							AdWallAdapter adapter = (AdWallAdapter) customListView.listView
									.getAdapter();
							adapter.notifyDataSetChanged();
						}
					} else {
						ListLoadingView customListView = (ListLoadingView) wall.pages
								.get(0);
						if (customListView != null) {
							AdWallAdapter adapter = (AdWallAdapter) customListView.listView
									.getAdapter();
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
