/*
 * Returns the time-range fader to normal display mode when run; if the fader is null or locked,
 * nothing changes, so a locked fader keeps its current mode.
 */
package com.draratro.motionshot.edit;

final class NormalEffectTask implements Runnable {
    private BaseEditActivity activity;

    NormalEffectTask(BaseEditActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public final void run() {
        if ((activity.timeRangeFader != null) && !activity.timeRangeFader.locked) {
            // Return the fader to the normal mode
            activity.timeRangeFader.setDisplayMode(TimeRangeDisplayMode.NORMAL);
        }
    }
}
