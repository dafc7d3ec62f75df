/*
 * Posted when analysis starts, so the window keeps the screen on; the result handler clears the
 * flag on a stop or a successful finish.
 */
package com.draratro.motionshot.record;

import android.view.WindowManager;

final class KeepScreenOnTask implements Runnable {
    private RecordAnalyzeController controller;

    KeepScreenOnTask(RecordAnalyzeController recordAnalyzeController) {
        this.controller = recordAnalyzeController;
    }

    @Override
    public final void run() {
        this.controller.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
