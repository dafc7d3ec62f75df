/*
 * Touch listener for an image button that gives press feedback and then opens the capturing mode
 * selector. On press it tints the drawable with a black overlay at alpha 102 of 255 (40%). On
 * release it clears the tint, hides the controls, opens the "motionshot" mode if the selector
 * exists and is closed, and sets the record UI to ModeSelect.
 */
package com.draratro.motionshot.record;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Dims the pressed button and opens the capturing mode selector on release.
 */
final class TouchFeedbackListener implements View.OnTouchListener {
    private RecordActivity activity;

    TouchFeedbackListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // 0 and 1 are MotionEvent ACTION_DOWN and ACTION_UP; move and cancel fall through
            // untouched, so a cancelled press keeps its tint.
            case 0:
                ((ImageView) view).getDrawable().setColorFilter(Color.argb(102, 0, 0, 0),
                        PorterDuff.Mode.SRC_ATOP);
                break;
            case 1:
                ((ImageView) view).getDrawable().clearColorFilter();
                activity.setControlsVisibility(View.INVISIBLE);
                if (activity.modeSelector != null && !activity.modeSelector.isOpened()) {
                    activity.modeSelector.open("motionshot");
                }
                activity.updateRecordUi(RecordState.ModeSelect);
                break;
        }
        // Returning true consumes the whole gesture, so the later up event is delivered to this
        // listener.
        return true;
    }
}
