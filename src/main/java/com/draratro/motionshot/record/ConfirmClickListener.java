/*
 * On any confirm-dialog button, sets the first-launch-done preference to false through AppPrefs
 * and then opens the guide on the RecordActivity.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

import com.draratro.motionshot.Util.AppPrefs;

/**
 * Clicked on confirm dialog.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private RecordActivity activity;

    ConfirmClickListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPrefs.setFirstLaunchDone(this.activity, false);
        this.activity.openGuide();
    }
}
