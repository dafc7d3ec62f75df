/*
 * Dialog key listener that finishes the activity on the back key and returns true for every key,
 * so the dialog consumes all key events.
 */
package com.draratro.motionshot.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class FinishOnKeyListener implements DialogInterface.OnKeyListener {
	private final Activity activity;

	FinishOnKeyListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
		}
		return true;
	}
}
