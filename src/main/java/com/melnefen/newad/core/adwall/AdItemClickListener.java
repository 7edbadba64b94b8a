/*
 * Forwards a tap anywhere on a list row to that row's action button, so both follow the same
 * AdClickListener path.
 */
package com.melnefen.newad.core.adwall;

import android.view.View;
import android.widget.AdapterView;

class AdItemClickListener implements AdapterView.OnItemClickListener {
	final AdWallAdapter adapter;

	AdItemClickListener(AdWallAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AdItemView layout = (AdItemView) view;
		layout.actionButton.performClick();
	}
}
