/*
 * After any autofocus completes, successful or not, locks white balance and exposure, marks the
 * preview Focused and tells the preview listener that focus finished.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

final class AutoFocusDoneCallback implements Camera.AutoFocusCallback {
    private AutoFocusTask task;

    AutoFocusDoneCallback(AutoFocusTask autoFocusTask) {
        this.task = autoFocusTask;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        this.task.preview.lockAwbAndAe();
        this.task.preview.focusState = FocusState.Focused;
        this.task.preview.previewListener.onFocusCompleted();
    }
}
