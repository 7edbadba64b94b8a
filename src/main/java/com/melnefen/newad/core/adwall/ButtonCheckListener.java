package com.melnefen.newad.core.adwall;

class ButtonCheckListener implements ResultCallback {

	final ButtonCollector owner;

	ButtonCheckListener(ButtonCollector owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(boolean checked, CheckButton button) {
		// The outer listener sees the change before the other buttons are cleared.
		if (owner.owner.buttonCheckListener != null) {
			owner.owner.buttonCheckListener.onResult(checked, button);
		}
		if (checked) {
			int length = owner.owner.buttons.length;
			int clickIndex = button.index;
			for (int i = 0; i < length; i++) {

				// Relies on index matching the array slot; the others are cleared silently with
				// setState.
				if (clickIndex != i)
					owner.owner.buttons[i].setState(false);
			}
		}
	}
}
