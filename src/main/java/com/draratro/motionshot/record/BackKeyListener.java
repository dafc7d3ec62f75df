/*
 * Dialog key listener that finishes the RecordActivity when the back key is pressed; it returns
 * true for every key, so the dialog never handles keys itself.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Detects physical back key.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
    private RecordActivity activity;

    BackKeyListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.finish();
        }
        return true;
    }
}
