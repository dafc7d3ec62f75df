/*
 * Runnable that dismisses the given dialog, if one was passed, and then finishes the
 * RecordActivity. A null dialog is tolerated, so the activity still finishes.
 */
package com.draratro.motionshot.record;

import android.app.AlertDialog;

/**
 * Dismisses the given dialog and finishes the current activity.
 */
final class DismissAndFinishRunnable implements Runnable {
    private RecordActivity activity;
    private final AlertDialog dialog;

    DismissAndFinishRunnable(RecordActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if(this.dialog != null) {
            this.dialog.dismiss();
        }
        this.activity.finish();
    }
}
