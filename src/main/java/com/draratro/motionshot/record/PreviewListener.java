/*
 * Events the preview reports to its owner: camera opened, surface available, and focus reset,
 * cancelled or completed.
 */
package com.draratro.motionshot.record;

/**
 * Camera and focus events of the Preview.
 */
interface PreviewListener {
    void onCameraOpened();

    void onCameraSurfaceAvailable();

    void onFocusReset();

    void onFocusCanceled();

    void onFocusCompleted();
}
