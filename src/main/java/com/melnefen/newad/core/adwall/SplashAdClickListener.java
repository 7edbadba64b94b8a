/*
 * Handles a tap on an ad image. If the current ad has a non-empty deeplink it goes through
 * CoreUtils.handleClick; otherwise its url is opened. The dialog is then dismissed either way.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.view.View;

import com.melnefen.newad.core.model.AdInfo;
import com.melnefen.newad.core.util.CoreUtils;

/**
 * 广告被点击
 * 
 */
class SplashAdClickListener implements View.OnClickListener {

	final SplashAdView owner;

	SplashAdClickListener(SplashAdView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// All images share this listener, so the pager's current item decides which ad was tapped.
		int current = owner.viewPager.getCurrentItem();
		AdInfo ad = (AdInfo) owner.items.get(current);
		if (ad != null) {
			Context context = owner.getContext();
			if (ad.deeplink != null && ad.deeplink.length() > 0) {
				CoreUtils.handleClick(context, ad, true);
			} else {
				CoreUtils.openUrl(context, ad.url);
			}
		}
		if (owner.dialog != null) {
			owner.dialog.dismiss();
		}
	}
}
