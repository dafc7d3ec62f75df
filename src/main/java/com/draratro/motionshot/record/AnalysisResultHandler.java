/*
 * Reacts to the end of an analysis run on behalf of the record activity. A stop returns the UI to
 * Ready. A finished result is cleaned of failed frames and checked against frame-count thresholds,
 * and then either an error, a partial-failure warning or the editor is shown. The keep-screen-on
 * flag is cleared on a stop and on a successful finish, but not on the error or warning paths.
 */
package com.draratro.motionshot.record;

import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.engine.SClipResult;

final class AnalysisResultHandler implements AnalysisCallback {
    private RecordActivity activity;

    AnalysisResultHandler(RecordActivity recordActivity) {
        this.activity = recordActivity;
    }

    @Override
    public final void onAnalysisStopped() {
        // A stop is ignored unless the UI is still in the Analyzing state, so a late stop after
        // the result was handled does not reset the UI.
        if (this.activity.uiState == RecordState.Analyzing) {
            this.activity.recordController.releaseCamera();
            this.activity.updateRecordUi(RecordState.Ready);
            // 128 == FLAG_KEEP_SCREEN_ON
            this.activity.getWindow().clearFlags(128);
        }
    }

    @Override
    public final void onAnalysisFinished(SClipResult result) {
        if (result != null) {
            // Failed frames are removed first, so the frameNum checks below count only usable
            // frames.
            result.removeFailedFrames();
        }
        android.support.v4.a.a.d(this.activity);
        if (this.activity.recordController.dialog != null && this.activity.recordController.dialog.isShowing()) {
            this.activity.recordController.dialog.dismiss();
        }
        // A missing result or fewer than 6 usable frames is treated as a failed analysis, and any
        // clip result already held by the session is released.
        if (result == null || result.frameNum < 6) {
            this.activity.showAnalyzeError();
            if (AppSession.getInstance().getClipResult() != null) {
                AppSession.getInstance().getClipResult().release();
                return;
            }
            return;
        }
        int frameNum = result.frameNum;
        // A result is accepted when at most 4 frames were lost; with frameCount 30, 26 frames open
        // the editor while 25 only shows the warning.
        if (frameNum < this.activity.frameCount - 4) {
            this.activity.showPartialFailureWarning();
            return;
        }
        this.activity.startEditActivity();
        this.activity.updateRecordUi(RecordState.Analyzed);
        // 128 == FLAG_KEEP_SCREEN_ON
        this.activity.getWindow().clearFlags(128);
    }
}
