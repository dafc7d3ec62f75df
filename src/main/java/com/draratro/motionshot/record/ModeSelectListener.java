/*
 * When a capturing mode is chosen, closes the activity's selector if present and switches the
 * record UI back to the Ready state. The selected mode string is not used here.
 */
package com.draratro.motionshot.record;

import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

/**
 * On 'Capture mode select' select.
 */
final class ModeSelectListener implements CapturingModeSelector.OnModeSelectListener {
    private RecordActivity activity;

    ModeSelectListener(RecordActivity activity) {
        this.activity = activity;
    }

    public final void onModeSelect(String mode) {
        if(this.activity.modeSelector != null) {
            this.activity.modeSelector.close();
        }
        this.activity.updateRecordUi(RecordState.Ready);
    }
}
