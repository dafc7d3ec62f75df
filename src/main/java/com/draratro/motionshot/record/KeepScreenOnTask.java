package com.draratro.motionshot.record;

/**
 * Posted at analysis start to keep the display awake until the outcome clears the flag.
 */
final class KeepScreenOnTask implements Runnable {
    private RecordAnalyzeController controller;

    KeepScreenOnTask(RecordAnalyzeController recordAnalyzeController) {
        this.controller = recordAnalyzeController;
    }

    @Override
    public final void run() {
        // 128 == FLAG_KEEP_SCREEN_ON
        this.controller.activity.getWindow().addFlags(128);
    }
}
