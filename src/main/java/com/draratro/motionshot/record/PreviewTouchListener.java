/*
 * Turns a touch on the preview into a manual focus at that point. Only a press inside the focus
 * area while the UI is Ready is handled, and a touch during an ongoing focus is consumed without
 * starting another.
 */
package com.draratro.motionshot.record;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class PreviewTouchListener implements View.OnTouchListener {
    private RecordActivity activity;

    PreviewTouchListener(RecordActivity recordActivity) {
        this.activity = recordActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        Rect focusRect = this.activity.preview.getFocusRect();
        // Only a touch down inside the focus area while ready starts a focus
        if (motionEvent.getAction() != 0 || this.activity.uiState != RecordState.Ready || !focusRect.contains(x, y)) {
            // Returning false leaves the event unconsumed for other handlers.
            return false;
        }
        // A second touch while focusing is consumed but starts nothing.
        if (this.activity.preview.getFocusState() != FocusState.Focusing) {
            // The focus point is set before startFocus, so the focus uses the touched coordinates.
            this.activity.preview.focusAt(x, y);
            this.activity.preview.startFocus();
            this.activity.setManualFocus(true);
        }
        return true;
    }
}
