/*
 * Any button click on the dialog returns the RecordActivity to its ready state; the button pressed
 * is ignored, so one listener can serve every button.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

/**
 * Forwards a dialog button click to the activity.
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener {
    private RecordActivity activity;

    ExitOnClickListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.restoreReadyState();
    }
}
