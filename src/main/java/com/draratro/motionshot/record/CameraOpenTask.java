/*
 * Opens the camera with the given id on a retry loop, installing a preview callback on each opened
 * camera. It keeps trying until the preview reports the camera ready or the preview's open timeout
 * flag is set, both of which are decided outside this task.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

final class CameraOpenTask implements Runnable {
    private final int cameraId;
    Preview preview;

    CameraOpenTask(Preview preview, int cameraId) {
        this.preview = preview;
        this.cameraId = cameraId;
    }

    @Override
    public final void run() {
        // Retry opening the camera every 400 ms until it is ready or the attempt times out
        while (!this.preview.isCameraReady() && !this.preview.cameraOpenTimedOut) {
            try {
                this.preview.camera = Camera.open(this.cameraId);
                this.preview.camera.cancelAutoFocus();
                // The preview callback receives this task, so it can reach the shared Preview.
                this.preview.camera.setPreviewCallback(new OpenCameraPreviewCallback(this));
            } catch (Exception e) {
                // A camera that opened but then failed is released before the next attempt.
                if (this.preview.camera != null) {
                    this.preview.camera.release();
                }
            }
            // The pause happens only while the camera is still not ready; an interrupt during the
            // sleep is ignored and the loop carries on.
            if (!this.preview.isCameraReady()) {
                try {
                    Thread.sleep(400L);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
