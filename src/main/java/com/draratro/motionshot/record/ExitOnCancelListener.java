/*
 * When the dialog is cancelled rather than answered with a button, returns the RecordActivity to
 * its ready state through restoreReadyState.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

/**
 * Forwards a dialog cancellation to the activity.
 */
final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    private RecordActivity activity;

    ExitOnCancelListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.restoreReadyState();
    }
}
