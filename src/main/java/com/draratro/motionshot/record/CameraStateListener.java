/*
 * Preview listener for the record activity. It turns camera and focus events into activity
 * updates: saving resolutions and restoring the camera choice when the camera opens, showing touch
 * or focus-locked hints, and restoring the record UI when the surface appears. UI changes for
 * focus events are posted to the activity's handler, and the fade of the focus notice is delayed
 * behind the lock indicator.
 */
package com.draratro.motionshot.record;

import com.draratro.motionshot.Util.AppPrefs;

import java.util.List;

final class CameraStateListener implements PreviewListener {
    final RecordActivity activity;

    CameraStateListener(RecordActivity recordActivity) {
        this.activity = recordActivity;
    }

    @Override
    public final void onCameraOpened() {
        // The camera counts as usable only when it is ready and the activity does not report it as
        // disabled; any other case shows the no-camera dialog.
        if (this.activity.preview.isCameraReady() && !RecordActivity.isCameraDisabled(this.activity)) {
            List supportedSizes = this.activity.preview.getSupportedSizes();
            AppPrefs.saveResolutionList(this.activity, supportedSizes);
            this.activity.restoreCameraSelection();
            this.activity.enablePreviewFocus();
            // A no-camera dialog left from an earlier failed open is dismissed once the camera
            // works.
            if (this.activity.noCameraDialog != null && this.activity.noCameraDialog.isShowing()) {
                this.activity.noCameraDialog.dismiss();
            }
        } else {
            this.activity.showNoCameraDialog();
        }
    }

    @Override
    public final void onFocusReset() {
        this.activity.handler.post(new ShowTouchHintTask(this));
    }

    @Override
    public final void onFocusCompleted() {
        // When a shot is pending, focus completion resets the recording session and clears
        // focusing instead of showing the lock indicator.
        if (this.activity.shootPending) {
            this.activity.resetRecordingSession();
            this.activity.setFocusing(false);
            return;
        }
        this.activity.handler.post(new ShowFocusLockedTask(this));
        // The fade task is kept in pendingRunnable and starts 1500 ms after the lock indicator is
        // posted.
        this.activity.pendingRunnable = new StartFadeTask(this);
        this.activity.handler.postDelayed(this.activity.pendingRunnable, 1500L);
    }

    @Override
    public final void onFocusCanceled() {
        this.activity.setFocusing(false);
    }

    @Override
    public final void onCameraSurfaceAvailable() {
        // A surface that comes back during analysis keeps the Analyzing UI; in every other state
        // the UI returns to Ready.
        if (this.activity.uiState == RecordState.Analyzing) {
            this.activity.updateRecordUi(RecordState.Analyzing);
        } else {
            this.activity.updateRecordUi(RecordState.Ready);
        }
    }
}
