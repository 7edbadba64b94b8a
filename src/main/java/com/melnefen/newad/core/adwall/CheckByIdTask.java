/*
 * Posted by setCheckedButton. It checks every collected button whose view id matches, so buttons
 * must already be collected when it runs.
 */
package com.melnefen.newad.core.adwall;

class CheckByIdTask implements Runnable {

	final CheckButtonGroup owner;

	private final int buttonId;

	CheckByIdTask(CheckButtonGroup owner, int id) {
		this.owner = owner;
		buttonId = id;
	}

	@Override
	public void run() {
		for (int i = 0; i < owner.buttons.length; i++) {
			if (owner.buttons[i].getId() == buttonId) {
				owner.buttons[i].setCheck(true);
			}
		}
	}
}
