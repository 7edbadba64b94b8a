/*
 * Checks its button on click. An already checked button is ignored, so a click never unchecks a
 * button.
 */
package com.melnefen.newad.core.adwall;

import android.view.View;

class CheckButtonClickListener implements View.OnClickListener {

	final CheckButton owner;

	CheckButtonClickListener(CheckButton owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (!owner.checked) {
			owner.setCheck(true);
		}
	}
}
