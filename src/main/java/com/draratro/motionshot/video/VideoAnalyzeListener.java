/*
 * Decides after a video analysis whether to open the editor, warn about a partial result, or
 * return to the preview, from the frames left once failed ones are removed.
 */
package com.draratro.motionshot.video;

import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.record.AnalysisCallback;

/**
 * End of a video analysis: the editor opens with the clip, or a dialog tells what failed.
 */
final class VideoAnalyzeListener implements AnalysisCallback {
    private final VideoImportActivity activity;

    VideoAnalyzeListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnalysisStopped() {
        // A stop counts only while the activity is still Analyzing; in any other state it changes
        // nothing.
        if (this.activity.importState == ActivityMode.Analyzing) {
            VideoImportActivity.returnToPreview(this.activity);
        }
    }

    @Override
    public final void onAnalysisFinished(SClipResult result) {
        if (result != null) {
            result.removeFailedFrames();
        }
        // With 30 frames saved: 5 left shows the error dialog, 25 left (below 26) the partial
        // dialog, and 26 or more opens the editor.
        if (result == null || result.frameNum < 6) {
            VideoImportActivity.showAnalyzeErrorDialog(this.activity);
        } else if (result.frameNum < this.activity.frameCount - 4) {
            this.activity.showPartialFailDialog();
        } else {
            VideoImportActivity.launchEdit(this.activity);
        }
    }
}
