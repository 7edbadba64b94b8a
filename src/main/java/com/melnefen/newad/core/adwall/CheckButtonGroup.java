/*
 * A horizontal LinearLayout that acts as a single-choice group once collectButtons has run. Until
 * the posted collector executes, buttons stays null and a position lookup does nothing.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.widget.LinearLayout;

public class CheckButtonGroup extends LinearLayout {

	ResultCallback checkListener;

	CheckButton[] buttons;
	ResultListener buttonCheckListener;

	public CheckButtonGroup(Context context) {
		super(context);
	}

	/**
	 * Posting runs the collector on a later pass of the message loop, so children added just
	 * before this call are included.
	 */
	protected void collectButtons() {
		post(new ButtonCollector(this));
	}

	public void setButtonCheckedByPosition(int position) {
		if (buttons != null) {
			int length = buttons.length;
			for (int i = 0; i < length; i++) {
				CheckButton button = buttons[i];
				if (button.position == position) {
					button.setCheck(true);
					break;
				}
			}
		}
	}

	public void setCheckedButton(int checkableButtonId) {
		CheckByIdTask runnable = new CheckByIdTask(this, checkableButtonId);
		post(runnable);
	}

	public void setOnButtonCheckChangedListener(ResultListener listener) {
		this.buttonCheckListener = listener;
	}

}
