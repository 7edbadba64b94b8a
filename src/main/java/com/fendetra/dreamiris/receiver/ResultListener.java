/*
 * Callback that reports a result as an error code and a message.
 */
package com.fendetra.dreamiris.receiver;

public interface ResultListener {
	void onResult(int errorCode, String msg);
}
