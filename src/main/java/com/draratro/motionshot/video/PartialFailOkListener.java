/*
 * OK listener for the dialog shown when only part of the frames were analysed; it opens the editor
 * through VideoImportActivity.launchEdit.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;

/**
 * Continues to the editor with the frames that were analysed.
 */
final class PartialFailOkListener implements DialogInterface.OnClickListener {
    private final VideoImportActivity activity;

    PartialFailOkListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VideoImportActivity.launchEdit(this.activity);
    }
}
