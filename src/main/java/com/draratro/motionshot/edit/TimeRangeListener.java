/*
 * Fader callback for the time range: start and end arrive as fractions of the clip, and each
 * change turns them into frame indices and time labels, then hands changed frames to the editor.
 * Any pending delayed update is dropped before a change is applied or TIME mode is entered, and
 * returning to main mode schedules one.
 */
package com.draratro.motionshot.edit;

final class TimeRangeListener implements FaderCallback {
    
    private long lastUpdateTime;
    private BaseEditActivity editor;

    TimeRangeListener(BaseEditActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void setObjectCountMode() {
        editor.handler.removeCallbacks(editor.pendingUpdate);
        editor.setState(com.draratro.motionshot.edit.EditMode.TIME);
    }

    @Override
    public final void onFaderChanged(final double start, final double end, final boolean isDragEnd) {
        editor.draggingTime = !isDragEnd;
        if (isDragEnd || com.draratro.motionshot.edit.BaseEditActivity.hasCache()) {
            final long now = System.currentTimeMillis();
            // While dragging, updates are throttled to one every 50 ms.
            if (!(!isDragEnd && ((now - this.lastUpdateTime) < 50))) {
                this.lastUpdateTime = now;
                final EditSettings settings = new EditSettings(BaseEditActivity.currentEffect);
                final int oldStart = settings.startFrame;
                final int oldEnd = settings.endFrame;
                // Fractions scale the last frame index, so with 101 frames a start of 0.25 gives
                // frame round(100 * 0.25) = 25.
                settings.startFrame = (int) Math.round((editor.getFrameCount(settings) - 1) * start);
                settings.endFrame = (int) Math.round((editor.getFrameCount(settings) - 1) * end);

                long endTime = (long) (BaseEditActivity.durationMs * end);
                long startTime = (long) (BaseEditActivity.durationMs * start);

                // Only the start time is clamped to maxDurationMs; for example, durationMs 4000
                // and an end of 0.5 give an endTime of 2000.
                if (startTime > editor.maxDurationMs) {
                    startTime = editor.maxDurationMs;
                }
                editor.startTimeText = com.draratro.motionshot.Util.AppUtils.formatSecondsCentis(startTime,
                        endTime);

                editor.endTimeText = com.draratro.motionshot.Util.AppUtils.formatSecondsCentis(endTime,
                        editor.maxDurationMs);

                editor.startTimeView.setText(editor.startTimeText);
                editor.endTimeView.setText(editor.endTimeText);

                editor.handler.removeCallbacks(editor.pendingUpdate);
                // Frames that did not move skip the update, except that a striped effect is still
                // refreshed on drag end.
                if ((settings.startFrame != oldStart) || (settings.endFrame != oldEnd)
                        || (settings.isStriped() && isDragEnd)) {
                    // A zero-length range is widened by one frame toward whichever side has room,
                    // so with 101 frames and both at 100, start becomes 99.
                    if (settings.startFrame == settings.endFrame) {
                        if (settings.endFrame < (editor.getFrameCount(settings) - 1)) {
                            settings.endFrame = settings.startFrame + 1;
                        } else {
                            settings.startFrame = settings.endFrame - 1;
                        }
                    }

                    settings.mirrored = !isDragEnd;
                    editor.updateEffect(settings);
                }
            }
        }
    }

    @Override
    public final void setMainMode() {
        editor.scheduleUpdate();
    }
}
