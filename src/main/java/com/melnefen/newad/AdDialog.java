/*
 * The offer wall as a full-screen dialog. The wall's back button closes it, and the wall's
 * receiver is unregistered whenever it closes.
 */
package com.melnefen.newad;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melnefen.newad.core.adwall.AdWallView;

public class AdDialog extends Dialog {

	private final AdWallView wall;

	public AdDialog(Context context, boolean checkFlag, boolean showPoints) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		wall = new AdWallView(context, checkFlag, showPoints);
		wall.setOnBackButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(wall);
	}

	@Override
	protected void onStop() {
		super.onStop();
		wall.unregister();
	}
}
