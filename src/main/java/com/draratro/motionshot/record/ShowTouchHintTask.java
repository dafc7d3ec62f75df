/*
 * Posted when focus resets. In the Ready state it shows the touch frame, moved to the preview's
 * touch point when one exists, and hides the focus notice.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.Resolution;

final class ShowTouchHintTask implements Runnable {
    private CameraStateListener listener;

    ShowTouchHintTask(CameraStateListener cameraStateListener) {
        this.listener = cameraStateListener;
    }

    @Override
    public final void run() {
        if (this.listener.activity.uiState == RecordState.Ready) {
            Resolution previewSize = this.listener.activity.preview.getTouchPoint();
            // Without a touch point, the frame stays where it was last placed.
            if (previewSize != null) {
                int width = previewSize.width;
                int height = previewSize.height;
                this.listener.activity.moveFocusImage(width, height);
            }
            this.listener.activity.focusImage.setVisibility(View.VISIBLE);
            this.listener.activity.focusImage.setImageResource(R.drawable.frame_touch);
            // Hides any focus-locked notice left from the previous focus.
            this.listener.activity.focusNotification.setVisibility(View.INVISIBLE);
        }
    }
}
