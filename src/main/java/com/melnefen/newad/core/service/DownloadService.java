/*
 * Downloads the APKs of the offer wall's apps. It is started with extra "data", a Bundle of
 * "what" and "obj": 598 with an AdTag starts downloading tag.data, 583 with that URL stops it. It
 * keeps the store's download row current and tells the wall through messageAction (Bundle "msg":
 * "aid", "what" 586 started, 583 stopped, 589 file complete, and "data", the URL -> running map),
 * jobernowl_ACTION_REFRESH_ADWALL with the AdDownload while it runs, and ACTION_PROGRESS for the
 * app. A complete file goes to the installer; a download that fails ends stopped.
 */
package com.melnefen.newad.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.melnefen.newad.core.adwall.StateButton;
import com.melnefen.newad.core.model.AdDownload;
import com.melnefen.newad.core.model.AdTag;
import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.util.CoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadService extends Service {

	public static final String ACTION_PROGRESS = "jobernowl_ACTION_PROGRESS";

	/**
	 * URL -> true while it downloads, false once stopped; a finished URL is removed.
	 */
	private final HashMap<String, Boolean> running = new HashMap<String, Boolean>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle data = intent != null ? intent.getBundleExtra("data") : null;
		if (data != null) {
			int what = data.getInt("what");
			if (what == 598) {
				final AdTag tag = (AdTag) data.getSerializable("obj");
				if (setRunning(tag.data, true)) {
					new Thread(new Runnable() {
						public void run() {
							download(tag);
						}
					}).start();
				}
			} else if (what == 583) {
				setRunning(data.getString("obj"), false);
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Returns false when starting a URL that already runs.
	 */
	private synchronized boolean setRunning(String url, boolean run) {
		if (run && Boolean.TRUE.equals(running.get(url))) {
			return false;
		}
		if (run || running.containsKey(url)) {
			running.put(url, run);
		}
		return true;
	}

	private synchronized boolean isRunning(String url) {
		return Boolean.TRUE.equals(running.get(url));
	}

	private synchronized HashMap<String, Boolean> runningCopy() {
		return new HashMap<String, Boolean>(running);
	}

	private void download(AdTag tag) {
		AdDownload download = new AdDownload(tag);
		File dir = getExternalFilesDir("download");
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		File file = new File(dir, tag.packageName + ".apk");
		download.filePath = file.getAbsolutePath();
		download.state = StateButton.STATE_DOWNLOAD;
		download.pending = true;
		AdStore.updateDownload(this, download);
		sendMessage(download, 586);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(tag.data).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + tag.data);
				}
				download.size = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					long lastPercent = -1;
					while (isRunning(tag.data) && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						download.progress += n;
						long percent = download.size > 0 ? download.progress * 100 / download.size : -1;
						// One step per percent, so a large file does not flood the receivers.
						if (percent != lastPercent) {
							lastPercent = percent;
							AdStore.updateDownload(this, download);
							sendProgress(download);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			setRunning(tag.data, false);
		}
		download.pending = false;
		if (isRunning(tag.data)) {
			synchronized (this) {
				running.remove(tag.data);
			}
			download.size = download.progress;
			download.state = StateButton.STATE_INSTALL;
			AdStore.updateDownload(this, download);
			sendMessage(download, 589);
			CoreUtils.installApk(this, file, 5);
		} else {
			download.state = StateButton.STATE_PAUSED;
			AdStore.updateDownload(this, download);
			sendMessage(download, 583);
		}
	}

	private void sendMessage(AdDownload download, int what) {
		Bundle msg = new Bundle();
		msg.putString("aid", download.aid);
		msg.putInt("what", what);
		msg.putSerializable("data", runningCopy());
		Intent intent = new Intent(getPackageName() + ".message");
		intent.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendProgress(AdDownload download) {
		Intent refresh = new Intent("jobernowl_ACTION_REFRESH_ADWALL");
		refresh.putExtra("download", download);
		LocalBroadcastManager.getInstance(this).sendBroadcast(refresh);

		Intent progress = new Intent(ACTION_PROGRESS);
		progress.putExtra("_id", download.aid);
		progress.putExtra("_state", download.state);
		progress.putExtra("_progress", download.progress);
		progress.putExtra("_file_lenght", download.size);
		sendBroadcast(progress);
	}
}
