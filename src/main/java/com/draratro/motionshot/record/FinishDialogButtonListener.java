/*
 * Dialog click listener that finishes the RecordActivity whichever button is pressed, ignoring
 * both the dialog and the button arguments.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class FinishDialogButtonListener implements DialogInterface.OnClickListener {
    private RecordActivity activity;

    FinishDialogButtonListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
