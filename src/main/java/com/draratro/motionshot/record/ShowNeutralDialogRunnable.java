/*
 * Runnable that builds the update dialog for the RecordActivity and, unless the activity is
 * finishing, shows it with a single Close button handled by SaveVersionClickListener. The shown
 * dialog is stored in RecordActivity.sharedWarningDialog.
 */
package com.draratro.motionshot.record;

import android.app.AlertDialog;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

/**
 * Shows a version dialog.
 */
final class ShowNeutralDialogRunnable implements Runnable {
    RecordActivity activity;

    ShowNeutralDialogRunnable(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = AppUtils.createUpdateDialog(this.activity);
        if(!this.activity.isFinishing()) {
            // Close the dialog and write the current version code into settings.
            builder.setCancelable(false);
            RecordActivity.sharedWarningDialog = builder.setNeutralButton(R.string.close,
                    new SaveVersionClickListener(ShowNeutralDialogRunnable.this))
                    .show();
        }
    }
}
