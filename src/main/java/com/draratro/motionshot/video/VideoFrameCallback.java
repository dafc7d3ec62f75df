/*
 * Implements FrameSink for VideoImportActivity and reads and writes that activity's fields
 * directly. onDecoderReady publishes the duration to the seek bar and enters Ready. Each decoded
 * frame is handled by importState: Preview and Pause draw it and move the target, while Recording
 * saves its raw pixels through imageSaver. Every branch that goes on calls decoderView.nextFrame,
 * since the decoder view decodes nothing further until then. End of stream either finishes a
 * recording or restarts the preview at 0.
 */
package com.draratro.motionshot.video;

import android.graphics.Bitmap;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageUtils;

import java.nio.ByteBuffer;

/**
 * Drives the video import from decoder events. While previewing it shows each frame and follows
 * it with the target time; while recording it saves the frames of the next 4 seconds from the
 * target and then starts the analysis.
 */
final class VideoFrameCallback implements FrameSink {
    /**
     * Milliseconds counted from targetMillis.
     */
    private static final long RECORD_LIMIT = 4000L;
    private final VideoImportActivity activity;
    /**
     * Time of the latest decoded frame; finishRecording takes the recorded duration from it.
     */
    private long currentTime;
    private int frameWidth;
    private int frameHeight;

    VideoFrameCallback(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDecoderReady() {
        this.activity.durationMillis = this.activity.decoderView.getDuration();
        this.activity.seekView.setDuration(this.activity.durationMillis);
        this.activity.setImportState(ActivityMode.Ready);
    }

    @Override
    public final void onFrameDecoded(Bitmap bitmap, long time) {
        this.currentTime = time;
        switch (this.activity.importState) {
            case Preview:
            case Pause:
                VideoImportActivity.updateTargetMillis(this.activity, time);
                this.activity.previewBitmap = bitmap;
                this.activity.drawPreview();
                // Playback goes on only while previewing and no button or seek holds the frame.
                if (this.activity.importState == ActivityMode.Preview && !this.activity.analyzing
                        && !this.activity.seekEnabled) {
                    this.activity.decoderView.nextFrame();
                }
                break;
            case Recording:
                // The first saved frame must lie less than 500 ms after the target.
                if (this.activity.frameCount == 0) {
                    // With a target of 2000 ms, frames at 1990 and 2500 are skipped and one at
                    // 2100 becomes the first saved. Later frames are not checked, since frameCount
                    // is then above 0.
                    if (time - this.activity.targetMillis >= 500L || time < this.activity.targetMillis) {
                        this.activity.decoderView.nextFrame();
                        return;
                    }
                    StorageUtils.createTimestampDir(this.activity);
                }
                if (bitmap == null) {
                    this.activity.decoderView.nextFrame();
                    return;
                }
                this.frameWidth = bitmap.getWidth();
                this.frameHeight = bitmap.getHeight();
                // rowBytes * height covers the bitmap's whole pixel data, including any row
                // padding; the bytes are saved under the frame's index.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
                bitmap.copyPixelsToBuffer(buffer);
                this.activity.imageSaver.save(this.activity, buffer.array(),
                        "sclip.input.file." + this.activity.frameCount);
                this.activity.frameCount++;
                // The frame that crosses the limit is still saved: with a target of 2000, a frame
                // at 6033 is above 6000 and ends the recording.
                if (this.activity.targetMillis + RECORD_LIMIT < time) {
                    finishRecording();
                } else {
                    this.activity.recordController.updateProgress(time);
                    this.activity.decoderView.nextFrame();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Analyses what was saved, or records again from the target when there is too little.
     */
    final void finishRecording() {
        if (VideoImportActivity.hasEnoughFrames(this.activity)) {
            this.activity.decoderView.stop();
            // For that frame, 6033 - 2000 = 4033 ms.
            this.activity.recordDuration = this.currentTime - this.activity.targetMillis;
            VideoImportActivity.startAnalyze(this.activity, this.frameWidth, this.frameHeight,
                    this.activity.recordDuration);
        } else {
            this.activity.resetToReady();
        }
    }

    @Override
    public final void onResumePlayback() {
        switch (this.activity.importState) {
            // The stream ended before the 4 seconds passed; the recording ends with what was
            // saved.
            case Recording:
                finishRecording();
                break;
            case Preview:
                // The preview plays the video again from its start.
                this.activity.decoderView.restartAt(0);
                break;
            default:
                break;
        }
    }

    @Override
    public final void showErrorDialog() {
        AppUtils.createIoErrorDialog(this.activity).show();
    }
}
