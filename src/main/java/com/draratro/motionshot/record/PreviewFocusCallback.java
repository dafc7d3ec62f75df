/*
 * Autofocus callback that tells the preview listener focus has completed and then stores the
 * supplied preview callback back on the preview.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

final class PreviewFocusCallback implements Camera.AutoFocusCallback {
    private final Camera.PreviewCallback callback;
    private Preview preview;

    PreviewFocusCallback(Preview preview, Camera.PreviewCallback previewCallback) {
        this.preview = preview;
        this.callback = previewCallback;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        this.preview.previewListener.onFocusCompleted();
        this.preview.previewCallback = this.callback;
    }
}
