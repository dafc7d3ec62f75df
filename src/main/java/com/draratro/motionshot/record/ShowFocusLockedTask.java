/*
 * Posted when focus completes and no shot is pending. It shows the focused frame image and the
 * focus-locked notice on the record activity.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.R;

final class ShowFocusLockedTask implements Runnable {
    private CameraStateListener listener;

    ShowFocusLockedTask(CameraStateListener cameraStateListener) {
        this.listener = cameraStateListener;
    }

    @Override
    public final void run() {
        // Focus can complete after the UI has left Ready, and in that case nothing is shown.
        if (this.listener.activity.uiState == RecordState.Ready) {
            this.listener.activity.focusImage.setVisibility(View.VISIBLE);
            this.listener.activity.focusImage.setImageResource(R.drawable.frame_focused);
            this.listener.activity.focusNotification.setText(R.string.record_focus_locked);
            this.listener.activity.focusNotification.setVisibility(View.VISIBLE);
        }
    }
}
