/*
 * When the capturing mode selector reports it has finished, closes the activity's selector if one
 * exists and then finishes the RecordActivity, so leaving the selector also leaves the screen.
 */
package com.draratro.motionshot.record;

import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

/**
 * On 'Capture mode select' finish.
 */
final class ModeFinishListener implements CapturingModeSelector.OnModeFinishListener {
    private RecordActivity activity;

    ModeFinishListener(RecordActivity activity) {
        this.activity = activity;
    }

    public final void onModeFinish() {
        if(this.activity.modeSelector != null) {
            this.activity.modeSelector.close();
        }
        this.activity.finish();
    }
}
