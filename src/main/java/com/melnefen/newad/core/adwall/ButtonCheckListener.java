/*
 * Passes each check result on to the group's external listener. When a button becomes checked, it
 * then clears every other button with setState(false), so only one button in the group stays
 * checked.
 */
package com.melnefen.newad.core.adwall;

class ButtonCheckListener implements ResultCallback {

	final ButtonCollector collector;

	ButtonCheckListener(ButtonCollector collector) {
		this.collector = collector;
	}

	@Override
	public void onResult(boolean checked, CheckButton button) {
		if (collector.owner.buttonCheckListener != null) {
			collector.owner.buttonCheckListener.onResult(checked, button);
		}
		if (checked) {
			int length = collector.owner.buttons.length;
			int clickIndex = button.index;
			for (int i = 0; i < length; i++) {

				if (clickIndex != i)
					collector.owner.buttons[i].setState(false);
			}
		}
	}
}
