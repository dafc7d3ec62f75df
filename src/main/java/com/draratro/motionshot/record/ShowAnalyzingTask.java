/*
 * Posted by startAnalyze to show the analyze progress icon and the analyzing status text;
 * AnalysisEndTask later clears the text and hides the icon.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.R;

final class ShowAnalyzingTask implements Runnable {
    private RecordAnalyzeController controller;

    ShowAnalyzingTask(RecordAnalyzeController recordAnalyzeController) {
        this.controller = recordAnalyzeController;
    }

    @Override
    public final void run() {
        this.controller.progressIcon.setVisibility(View.VISIBLE);
        this.controller.mTextViewRecordState.setText(R.string.record_analyzing);
    }
}
