/*
 * Stops the import before its limit. The activity's importer is cast to VideoFrameCallback, so it
 * must be one.
 */
package com.draratro.motionshot.video;

import android.view.View;

/**
 * Ends the recording before the limit and analyses what was saved.
 */
final class CaptureClickListener implements View.OnClickListener {
    private final VideoImportActivity activity;

    CaptureClickListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ((VideoFrameCallback) this.activity.importer).finishRecording();
    }
}
