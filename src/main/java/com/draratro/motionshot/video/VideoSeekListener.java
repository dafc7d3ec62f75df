/*
 * Links the seek bar's drag to the decoder view through the import activity's state.
 */
package com.draratro.motionshot.video;

/**
 * Dragging the seek bar holds the preview on the frame under the thumb; the release makes it the
 * target.
 */
final class VideoSeekListener implements DecodeSeekView.SeekCallback {
    private final VideoImportActivity activity;

    VideoSeekListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSeekStart() {
        // While seekEnabled is set, VideoFrameCallback asks for no further frames on its own.
        this.activity.seekEnabled = true;
        this.activity.setImportState(ActivityMode.Pause);
    }

    @Override
    public final void onSeekChanged(int percent, boolean fromUser) {
        // The time comes from seekView.positionMs in milliseconds, not from percent.
        this.activity.decoderView.seekTo(this.activity.seekView.positionMs);
        this.activity.decoderView.nextFrame();
    }

    @Override
    public final void onSeekEnd(int percent) {
        // seekEnabled is cleared before the switch to Preview, so the next decoded frame resumes
        // playback.
        this.activity.seekEnabled = false;
        this.activity.decoderView.seekTo(this.activity.seekView.positionMs);
        VideoImportActivity.updateTargetMillis(this.activity, this.activity.seekView.positionMs);
        this.activity.setImportState(ActivityMode.Preview);
    }
}
