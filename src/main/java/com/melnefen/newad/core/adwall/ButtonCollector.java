/*
 * Runs after the group has laid out its children. It gathers the group's CheckButton children into
 * the group's buttons array, numbering each by its array slot. It then attaches one shared
 * ButtonCheckListener to every button, so checking any button clears the others.
 */
package com.melnefen.newad.core.adwall;

import android.view.View;

import java.util.ArrayList;

class ButtonCollector implements Runnable {

	final CheckButtonGroup owner;

	ButtonCollector(CheckButtonGroup owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Only CheckButton children are collected; index is the button's array slot.
		ArrayList<CheckButton> bList = new ArrayList<CheckButton>();
		for (int i = 0, size = owner.getChildCount(); i < size; i++) {
			View childAt = owner.getChildAt(i);

			if (childAt instanceof CheckButton) {
				CheckButton button = (CheckButton) childAt;
				button.index = bList.size();
				bList.add(button);
			}
		}
		// Replaces any earlier array, so buttons collected in a previous run drop out of the
		// group.
		owner.buttons = bList.toArray(new CheckButton[bList.size()]);
		owner.checkListener = new ButtonCheckListener(this);
		for (int i = 0; i < owner.buttons.length; i++) {
			owner.buttons[i].setCheckChangedCallback(owner.checkListener);
		}
	}
}
