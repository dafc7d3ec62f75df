/*
 * Ends editing through the activity's exitEdit whichever dialog button is pressed, since the
 * button index is ignored.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

/**
 * ダイアログのボタン選択時のリスナ
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener {
    private EditActivity activity;

    ExitOnClickListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.exitEdit();
    }
}
