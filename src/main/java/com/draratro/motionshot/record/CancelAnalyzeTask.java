/*
 * Posted by the controller's onCancel 400 ms after cancelling, telling the callback that analysis
 * has stopped.
 */
package com.draratro.motionshot.record;

final class CancelAnalyzeTask implements Runnable {
    private RecordAnalyzeController controller;

    CancelAnalyzeTask(RecordAnalyzeController recordAnalyzeController) {
        this.controller = recordAnalyzeController;
    }

    @Override
    public final void run() {
        this.controller.callback.onAnalysisStopped();
    }
}
