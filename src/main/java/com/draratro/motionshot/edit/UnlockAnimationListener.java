/*
 * Dialog button handler that opens the market page for the animation unlock package, using the
 * activity of the BillingWarningClickListener it was built with.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

import com.draratro.motionshot.Util.AppUtils;

final class UnlockAnimationListener implements DialogInterface.OnClickListener {

	private BillingWarningClickListener owner;
	
	UnlockAnimationListener(BillingWarningClickListener target) {
		owner = target;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The button index is ignored.
		AppUtils.openMarketPage("com.draratro.motionshot.unlock.animation", owner.activity);
	}
}
