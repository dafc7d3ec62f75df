/*
 * Drives the recording and analysis UI and runs an ImageAnalyzer as its listener. Recording
 * progress comes from startRecording's start time and updateProgress on a 0 to 1000 scale.
 * startAnalyze creates the analyzer, whose onStart, onProgress, onEnd and onCancel callbacks
 * update the views. onEnd and onCancel post delayed tasks that report back through the
 * AnalysisCallback. The back dialog, the analyzer and the progress views are shared with helper
 * tasks and with the result handler, and releaseResources tears them down.
 */
package com.draratro.motionshot.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.CacheCleaner;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.engine.ImageAnalyzer;
import com.draratro.motionshot.engine.ImageAnalyzerListener;
import com.draratro.motionshot.engine.SClipResult;

public final class RecordAnalyzeController implements ImageAnalyzerListener {
    /**
     * Null until startAnalyze runs; the cancel paths check it before use.
     */
    ImageAnalyzer analyzer;
    Activity activity;
    /**
     * Receives onAnalysisFinished and onAnalysisStopped through the delayed end and cancel tasks.
     */
    AnalysisCallback callback;
    /**
     * The analyzing back dialog; the result handler dismisses it when analysis finishes.
     */
    AlertDialog dialog;
    /**
     * Recording length in milliseconds and the divisor in updateProgress, so it must not be zero.
     */
    private int durationMs = 4000;
    /**
     * Kept within 0 to durationMs by updateElapsedTime.
     */
    private long elapsedTime;
    Handler handler;
    AnalyzeProgressView mAnalyzeProgressView;
    private RecordProgressView mRecordProgressView;
    TextView mTextViewRecordState;
    private CacheCleaner mem;
    private RecordMode mode;
    AnalyzeProgressIcon progressIcon;
    ImageView recordingImage;
    private TextView recordTimeText;
    /**
     * Base time for elapsed time and progress, set by startRecording.
     */
    private long startTime;
    private AnalyzeParams params;
    private TextView recordEndText;

    /**
     * All views are looked up by id, so the activity's layout must already be set; otherwise the
     * lookups return null and the z-order calls throw.
     */
    public RecordAnalyzeController(Activity activity, AnalysisCallback analysisCallback, RecordMode recordMode) {
        this.activity = activity;
        this.callback = analysisCallback;
        this.mode = recordMode;
        this.handler = new Handler();
        this.mAnalyzeProgressView = (AnalyzeProgressView) this.activity.findViewById(R.id.analyzeProgressView);
        this.mRecordProgressView = (RecordProgressView) this.activity.findViewById(R.id.surfaceViewRecordProgress);
        // Puts the progress surface above the other surfaces in the window.
        this.mRecordProgressView.setZOrderOnTop(true);
        this.mTextViewRecordState = (TextView) this.activity.findViewById(R.id.textViewRecordState);
        this.progressIcon = (AnalyzeProgressIcon) this.activity.findViewById(R.id.progressBarAnalyze);
        this.progressIcon.setZOrderOnTop(true);
        this.recordingImage = (ImageView) this.activity.findViewById(R.id.imageViewRecording);
        this.recordTimeText = (TextView) this.activity.findViewById(R.id.textViewRecordTime);
        this.recordEndText = (TextView) this.activity.findViewById(R.id.textViewRecordEnd);
    }

    /**
     * Clamps to the duration: a start 5000 ms ago with a 4000 ms duration gives 4000.
     */
    public final void updateElapsedTime() {
        this.elapsedTime = System.currentTimeMillis() - this.startTime;
        if (this.elapsedTime > this.durationMs) {
            this.elapsedTime = this.durationMs;
        }
    }

    public final void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * Maps the elapsed time onto the 0 to 1000 progress scale that resetUi sets as the maximum.
     */
    public final void updateProgress(long time) {
        int elapsed = (int) (time - this.startTime);
        // Snap to the end when within 100 ms of the full duration
        if (elapsed + 100 > this.durationMs) {
            // With duration 4000, an elapsed time of 3950 is within 100 ms of the end and becomes
            // 4000, which gives progress 1000; an elapsed time of 2000 gives 500.
            elapsed = this.durationMs;
        }
        // A time before startTime shows as zero progress.
        if (elapsed < 0) {
            elapsed = 0;
        }
        int progress = (elapsed * 1000) / this.durationMs;
        this.mRecordProgressView.setProgress(progress);
        if (this.recordTimeText != null) {
            this.recordTimeText.setText(AppUtils.formatSecondsCentis(elapsed, this.durationMs));
        }
        if (this.recordEndText != null) {
            // The end label always shows the full duration.
            this.recordEndText.setText(AppUtils.formatSecondsCentis(this.durationMs, this.durationMs));
        }
    }

    public final void startAnalyze(AnalyzeParams analyzeParams) {
        new StringBuilder("StartAnalyze w: ").append(analyzeParams.width).append(" h: ").append(analyzeParams.height).append(" frame: ").append(analyzeParams.frameCount).append(" color: ").append(analyzeParams.colorType).append(" isExpsure: ").append(analyzeParams.isExposureLocked);
        // The icon is started with true only in TennisVideo mode.
        this.progressIcon.start(RecordMode.TennisVideo == this.mode);
        this.mRecordProgressView.setProgress(0);
        this.mRecordProgressView.setState(CaptureEvent.Analyzing, this.mode);
        this.mRecordProgressView.setVisibility(View.VISIBLE);
        this.recordingImage.setVisibility(View.INVISIBLE);
        if (this.recordTimeText != null) {
            this.recordTimeText.setText("");
        }
        if (this.recordEndText != null) {
            this.recordEndText.setText("");
        }
        // Stored so that getParams can return the settings of the current run.
        this.params = analyzeParams;
        // Status text and icon are posted to the handler instead of being set inline.
        this.handler.post(new ShowAnalyzingTask(this));
        // This controller is the listener, so the analyzer's start, progress, end and cancel
        // events come back here.
        this.analyzer = new ImageAnalyzer(this.activity, analyzeParams, this);
        this.analyzer.startAnalyze();
    }

    public final void setRecordState(CaptureEvent captureEvent, RecordMode recordMode) {
        this.mode = recordMode;
        this.mRecordProgressView.setState(captureEvent, recordMode);
    }

    public final void resetUi() {
        updateElapsedTime();
        // -2 is PixelFormat.TRANSPARENT, so the hidden progress surface does not cover the
        // preview.
        this.mRecordProgressView.getHolder().setFormat(-2);
        this.mRecordProgressView.setZOrderOnTop(true);
        this.mRecordProgressView.setProgress(0);
        this.mRecordProgressView.setMaxProgress(1000);
        this.mRecordProgressView.setVisibility(View.INVISIBLE);
        this.mTextViewRecordState.setText("");
        this.mAnalyzeProgressView.hide();
        this.progressIcon.setVisibility(View.INVISIBLE);
        this.recordingImage.setVisibility(View.INVISIBLE);
        if (this.recordTimeText != null) {
            this.recordTimeText.setText("");
        }
        // In Video mode the end-time label keeps its text across a reset.
        if (this.recordEndText != null && RecordMode.Video != this.mode) {
            this.recordEndText.setText("");
        }
    }

    public final void setProgressVisibility(int visibility) {
        this.mRecordProgressView.setVisibility(visibility);
    }

    public final void startRecording(long startTime) {
        this.startTime = startTime;
        this.mRecordProgressView.setProgress(0);
        this.mRecordProgressView.setVisibility(View.VISIBLE);
        // Camera mode shows the recording text; every other mode shows the importing text.
        if (this.mode == RecordMode.Camera) {
            this.mTextViewRecordState.setText(R.string.record_recording);
        } else {
            this.mTextViewRecordState.setText(R.string.video_importing);
        }
        this.recordingImage.setVisibility(View.VISIBLE);
    }

    public final void showBackDialog() {
        int messageId;
        if (RecordMode.Camera == this.mode) {
            messageId = R.string.record_analyzing_back_message;
        } else {
            messageId = R.string.record_analyzing_back_message_sports;
        }
        // Nothing is shown when the activity is null or finishing.
        if (this.activity != null && !this.activity.isFinishing()) {
            // The dialog cannot be cancelled, so only its buttons close it: OK cancels the
            // analysis and Cancel leaves it running. It is kept in dialog so that it can be
            // dismissed later.
            this.dialog = new FullscreenAlertBuilder(this.activity).setTitle(this.activity.getResources().getText(R.string.record_analyzing_back_title)).setMessage(this.activity.getResources().getText(messageId)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(this.activity.getResources().getText(R.string.ok), new CancelAnalyzeClickListener(this)).setNegativeButton(this.activity.getResources().getText(R.string.cancel), new NoOpClickListener(this)).show();
        }
    }

    public final void setStartTime(long elapsedTime) {
        // Writes elapsedTime, not startTime.
        this.elapsedTime = elapsedTime;
    }

    public final void cancelAnalyze() {
        // Does nothing when no analysis has been started.
        if (this.analyzer != null) {
            this.analyzer.cancelAnalyze();
        }
    }

    /**
     * Dismisses the back dialog, cancels analysis, frees the preview view and the icon frames,
     * then requests a garbage collection.
     */
    public final void releaseResources() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        cancelAnalyze();
        if (this.mAnalyzeProgressView != null) {
            this.mAnalyzeProgressView.release();
        }
        if (this.progressIcon != null) {
            this.progressIcon.clearFrames();
        }
        System.gc();
    }

    public final void releaseCamera() {
        // Skipped while EditActivity is active; otherwise the session's clip result is released
        // and cleared, and cache cleaning starts.
        if (!EditActivity.isActive()) {
            if (AppSession.getInstance().getClipResult() != null) {
                AppSession.getInstance().getClipResult().release();
                AppSession.getInstance().setClipResult(null);
            }
            this.mem = new CacheCleaner();
            this.mem.startCleaning(this.activity);
        }
    }

    public final long getElapsedTime() {
        return this.elapsedTime;
    }

    public final AnalyzeParams getParams() {
        return this.params;
    }

    /**
     * Called by the analyzer, so analyzer is set here; after 400 ms the callback is told that
     * analysis stopped.
     */
    @Override
    public final void onCancel() {
        this.analyzer.cancelAnalyze();
        this.handler.postDelayed(new CancelAnalyzeTask(this), 400L);
    }

    /**
     * The bar is filled to 1000 at once, and the end task runs 400 ms later.
     */
    @Override
    public final void onEnd(SClipResult result) {
        this.mRecordProgressView.setProgress(1000);
        this.handler.postDelayed(new AnalysisEndTask(this, result), 400L);
    }

    @Override
    public final void onProgress(String path, int progress, boolean updatePreview) {
        // The preview is refreshed only when requested and a path is present; the progress bar is
        // updated on every call.
        if (updatePreview && path != null) {
            this.mAnalyzeProgressView.refreshFromFile(path);
        }
        this.mRecordProgressView.setProgress(progress);
    }

    @Override
    public final void onProgressBitmap(Bitmap bitmap, int progress, boolean updatePreview) {
        // Null or recycled bitmaps are not loaded, but progress still updates.
        if (updatePreview && bitmap != null && !bitmap.isRecycled()) {
            this.mAnalyzeProgressView.loadBitmapAsync(bitmap);
        }
        this.mRecordProgressView.setProgress(progress);
    }

    @Override
    public final void onStart(int[] pixels, int width, int height) {
        // Keep-screen-on is posted to the handler when analysis begins.
        this.handler.post(new KeepScreenOnTask(this));
        // The first frame's pixels and size go to the progress view.
        if (this.mAnalyzeProgressView != null) {
            this.mAnalyzeProgressView.setPixels(pixels, width, height);
        }
    }
}
