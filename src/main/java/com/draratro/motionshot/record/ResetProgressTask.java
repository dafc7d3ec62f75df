/*
 * Scheduled by AnalysisEndTask one second after analysis ends; it releases the analyze progress
 * view and then hides it.
 */
package com.draratro.motionshot.record;

final class ResetProgressTask implements Runnable {
    private AnalysisEndTask task;

    ResetProgressTask(AnalysisEndTask analysisEndTask) {
        this.task = analysisEndTask;
    }

    @Override
    public final void run() {
        this.task.controller.mAnalyzeProgressView.release();
        this.task.controller.mAnalyzeProgressView.hide();
    }
}
