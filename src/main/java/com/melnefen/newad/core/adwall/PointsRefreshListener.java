package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.content.DialogInterface;

import com.melnefen.newad.core.AdUtils;

/**
 * Runs when the offer wall is closed: if ads are still active it updates the shown points,
 * otherwise it closes the coin dialog.
 */
class PointsRefreshListener implements DialogInterface.OnDismissListener {
    final CoinDialogView owner;

    PointsRefreshListener(CoinDialogView owner) {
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
