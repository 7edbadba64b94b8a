/*
 * Closes the owning CoinDialogView's Dialog when the dialog it listens to is dismissed, and does
 * nothing if setDialog was never called.
 */
package com.melnefen.newad.core.adwall;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnDismissListener {
	final CoinDialogView owner;

	DismissDialogListener(CoinDialogView owner) {
        this.owner = owner;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
        if (owner.dialog != null)
            owner.dialog.dismiss();
	}
}
