/*
 * Click listener that ends the RecordActivity for whichever dialog button it is attached to,
 * without looking at the dialog or the button index.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

/**
 * Finishes the activity on a dialog button click.
 */
final class FinishDialogDismissListener implements DialogInterface.OnClickListener {
    private RecordActivity activity;

    FinishDialogDismissListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
