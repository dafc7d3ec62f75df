/*
 * Timer tick that moves the figure frame forward and redraws it at the view's current alpha.
 */
package com.draratro.motionshot.edit;

import java.util.TimerTask;

final class SpeedTimerTask extends TimerTask {

    private ObjectSpeedFaderView view;

    SpeedTimerTask(ObjectSpeedFaderView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Wraps over half the bitmap list: with 8 bitmaps, the frames go 0, 1, 2, 3, 0.
        view.figureFrame = (view.figureFrame + 1) % (view.figureBitmaps.size() / 2);
        view.drawFrame(view.alpha);
    }
}
