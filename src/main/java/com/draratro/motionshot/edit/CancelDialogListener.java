/*
 * Cancel button of a SaveTask progress dialog: it sets the task's cancelled flag, which the frame
 * loop polls, and closes the dialog.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    private SaveTask task;

    CancelDialogListener(SaveTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        task.cancelled = true;
        task.progressDialog.dismiss();
    }
}
