/*
 * Ends editing through the activity's exitEdit when the dialog this is attached to is cancelled,
 * such as by back or an outside touch.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

/**
 * ダイアログのキャンセル時のリスナ
 */
final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    private EditActivity activity;

    ExitOnCancelListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.exitEdit();
    }
}
