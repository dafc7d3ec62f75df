/*
 * Dialog button handler that returns the activity to editing through resumeEditing.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

final class KeepEditingListener implements DialogInterface.OnClickListener {

    private BaseEditActivity activity;

    KeepEditingListener(BaseEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.resumeEditing();
    }
}
