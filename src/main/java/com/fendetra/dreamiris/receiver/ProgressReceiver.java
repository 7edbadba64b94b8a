/*
 * Turns progress broadcasts from DownloadService into calls on one ProgressListener. The listener
 * must be set through setListener before a matching broadcast arrives. Any missing extra arrives
 * as -1, or as null for the id.
 */
package com.fendetra.dreamiris.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnefen.newad.core.service.DownloadService;

public class ProgressReceiver extends BroadcastReceiver {

	private ProgressListener listener;

	public ProgressReceiver() {
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(DownloadService.ACTION_PROGRESS)) {
			String id = intent.getStringExtra("_id");
			int state = intent.getIntExtra("_state", -1);
			long progress = intent.getLongExtra("_progress", -1);
			// The key is spelled "_file_lenght", so the sender must use exactly that spelling.
			long length = intent.getLongExtra("_file_lenght", -1);

			listener.onProgress(id, state, progress, length);
		}
	}
}
