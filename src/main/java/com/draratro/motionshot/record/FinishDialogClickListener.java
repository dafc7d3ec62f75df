/*
 * Finishes the RecordActivity on any dialog button click; neither the dialog nor the button index
 * is inspected, so it fits any button.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

/**
 * Finishes the activity on a dialog button click.
 */
final class FinishDialogClickListener implements DialogInterface.OnClickListener {
    private RecordActivity activity;

    FinishDialogClickListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
