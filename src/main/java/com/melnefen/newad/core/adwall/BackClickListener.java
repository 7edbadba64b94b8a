/*
 * Calls the host's back listener if one is set, then unregisters the wall's broadcast receiver so
 * a closed wall stops receiving updates.
 */
package com.melnefen.newad.core.adwall;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final AdWallView wall;

	BackClickListener(AdWallView wall) {
		this.wall = wall;
	}

	@Override
	public void onClick(View view) {
		if (wall.backClickListener != null) {
			wall.backClickListener.onClick(view);
		}
		wall.unregister();
	}
}
