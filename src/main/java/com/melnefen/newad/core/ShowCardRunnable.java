/*
 * Posted by CheckThread to the main handler: shows the cards it loaded as a scheduled card.
 */
package com.melnefen.newad.core;

class ShowCardRunnable implements Runnable {
	private final CheckThread thread;

	ShowCardRunnable(CheckThread thread) {
		this.thread = thread;
	}

	public void run() {
		AdUtils.showCard(thread.context, false, thread.onDone, thread.items);
	}
}
