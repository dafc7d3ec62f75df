/*
 * Runs on the controller's handler 400 ms after analysis ends. It clears the status text, stops
 * and hides the progress icon and recording image, and hands the result to the callback. It also
 * schedules the progress preview view to be released one second later.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.engine.SClipResult;

final class AnalysisEndTask implements Runnable {
    final RecordAnalyzeController controller;
    private final SClipResult result;

    AnalysisEndTask(RecordAnalyzeController recordAnalyzeController, SClipResult result) {
        this.controller = recordAnalyzeController;
        this.result = result;
    }

    @Override
    public final void run() {
        // The analyze progress view is released and hidden 1000 ms after this runs, so it stays on
        // screen for that second after the callback has fired.
        this.controller.handler.postDelayed(new ResetProgressTask(this), 1000L);
        this.controller.mTextViewRecordState.setText("");
        this.controller.progressIcon.stop();
        this.controller.progressIcon.setVisibility(View.INVISIBLE);
        this.controller.recordingImage.setVisibility(View.INVISIBLE);
        this.controller.callback.onAnalysisFinished(this.result);
    }
}
