/*
 * Timer task that advances the analyze progress icon by one animation frame each time the timer
 * fires.
 */
package com.draratro.motionshot.record;

import java.util.TimerTask;

final class IconUpdateTask extends TimerTask {
    private AnalyzeProgressIcon icon;

    IconUpdateTask(AnalyzeProgressIcon analyzeProgressIcon) {
        this.icon = analyzeProgressIcon;
    }

    @Override
    public final void run() {
        AnalyzeProgressIcon.drawNextFrame(this.icon);
    }
}
