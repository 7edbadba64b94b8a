package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.content.DialogInterface;

import com.melnefen.newad.core.AdUtils;

/**
 * Used by the middle button in MODE_COINREMOVE; its logic is the same as PointsRefreshListener.
 */
class PointsRefreshFallbackListener implements DialogInterface.OnDismissListener {
	final CoinDialogView owner;

	PointsRefreshFallbackListener(CoinDialogView owner) {
        this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
        Context context = owner.getContext();
        if (AdUtils.canShowBanner(context))
            owner.setPoint(AdUtils.getCoins(context));
        else if (owner.dialog != null)
            owner.dialog.dismiss();
	}
}
