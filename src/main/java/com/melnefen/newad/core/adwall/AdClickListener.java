/*
 * Handles a tap on an ad's action button by looking up the download record for that ad in the
 * wall's shared downloads map. If a record exists, it chooses one action: send a message to the
 * download service, launch the installed app, or install the saved APK. For an ad with no record,
 * it first stores the ad through AdStore. It then adds a new record in the download state and asks
 * the service to start the download.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.model.AdDownload;
import com.melnefen.newad.core.model.AdTag;
import com.melnefen.newad.core.util.CoreUtils;

import java.io.File;

class AdClickListener implements View.OnClickListener {
	final AdWallView wall;

	AdClickListener(AdWallView wall) {
		this.wall = wall;
	}

	@Override
	public void onClick(View view) {
		Context context = wall.getContext();
		// The tag must be the AdTag that AdWallAdapter.getView puts on each action button.
		AdTag clicked = (AdTag) view.getTag();
		AdDownload download = (AdDownload) wall.downloads
				.get(clicked.aid);
		if (null != download) {
			// A pending download sends code 583 with only the ad's data string. The receiver
			// answers a 583 message by clearing pending and choosing paused, open or install.
			if (download.pending) {
				Bundle bundle = new Bundle();
				bundle.putInt("what", 583);
				bundle.putString("obj",  clicked.data);
				wall.startDownloadService(bundle);
			} else if (download.state == StateButton.STATE_OPEN) {
				CoreUtils.openApp(context,  download.packageName, wall.showBonus);
			} else if (download.installed) {
				// Reached when the APK is marked installed but the state is not open, so the saved
				// file at filePath is installed again.
				File apkFile = new File( download.filePath);
				CoreUtils.installApk(context, apkFile, 5);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("what", 598);
				bundle.putSerializable("obj",  clicked);
				wall.startDownloadService(bundle);
			}
		} else if (AdStore.insert(context, clicked) != -1) {
			download = new AdDownload( clicked);
			download.state = StateButton.STATE_DOWNLOAD;
			wall.downloads.put(download.aid,  download);
			Bundle bundle = new Bundle();
			bundle.putInt("what", 598);
			bundle.putSerializable("obj",  clicked);
			wall.startDownloadService(bundle);
		}
	}
}
