/*
 * Positive button of the analyzing back dialog; pressing it cancels the controller's running
 * analysis.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class CancelAnalyzeClickListener implements DialogInterface.OnClickListener {
    private RecordAnalyzeController controller;

    CancelAnalyzeClickListener(RecordAnalyzeController recordAnalyzeController) {
        this.controller = recordAnalyzeController;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The analyzer is null until startAnalyze has run, so a press before that does nothing.
        if (this.controller.analyzer != null) {
            this.controller.analyzer.cancelAnalyze();
        }
    }
}
