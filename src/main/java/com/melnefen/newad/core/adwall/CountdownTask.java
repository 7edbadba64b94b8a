/*
 * Ticks once a second. Starting from 3000 it leaves 2000, 1000 and 0 and reposts each time; on the
 * fourth run the count reaches -1000 and the dialog is dismissed.
 */
package com.melnefen.newad.core.adwall;

class CountdownTask implements Runnable {

	final SplashAdView owner;

	CountdownTask(SplashAdView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.countdown -= 1000L;
		if (owner.countdown < 0L) {
			if (owner.dialog != null) owner.dialog.dismiss();
		} else {
			owner.handler.postDelayed(owner.countdownTask, 1000L);
		}
	}
}
