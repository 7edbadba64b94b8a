/*
 * Passes the remove-ad request to AdUtils.removeAd and disables the button at once. setPoints
 * enables it again only when canShowBanner reports true.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.view.View;

import com.melnefen.newad.core.AdUtils;

class RemoveAdClickListener implements View.OnClickListener {
	final AdWallView wall;

	RemoveAdClickListener(AdWallView wall) {
		this.wall = wall;
	}

	@Override
	public void onClick(View view) {
		Context context = wall.getContext();
		AdUtils.removeAd(context, false, null);
		wall.removeAdButton.setEnabled(false);
	}
}
