/*
 * Dialog button listener that finishes the given activity whichever button was pressed; the I/O
 * error dialog uses it for OK.
 */
package com.draratro.motionshot.Util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	FinishOnClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}
}
