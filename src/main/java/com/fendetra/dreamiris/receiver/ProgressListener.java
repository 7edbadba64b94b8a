/*
 * Callback that ProgressReceiver uses to pass on a download's id, state, progress and length.
 */
package com.fendetra.dreamiris.receiver;

public interface ProgressListener {
	void onProgress(String id, int state, long progress, long length);
}
