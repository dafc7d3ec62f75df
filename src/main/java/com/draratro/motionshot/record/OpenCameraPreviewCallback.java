/*
 * Forwards each camera frame to whatever callback the preview holds at that moment, so the
 * callback can be swapped or cleared without re-registering with the camera.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

/**
 * Hands each camera frame to the preview's current callback, if it has one.
 */
final class OpenCameraPreviewCallback implements Camera.PreviewCallback {
    private final CameraOpenTask task;

    OpenCameraPreviewCallback(CameraOpenTask cameraOpenTask) {
        this.task = cameraOpenTask;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // The field is read again for every frame, so a change takes effect on the next frame.
        Camera.PreviewCallback callback = this.task.preview.previewCallback;
        if (callback != null) {
            callback.onPreviewFrame(data, camera);
        }
    }
}
