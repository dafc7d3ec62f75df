package com.draratro.motionshot.edit;

final class NormalEffectTask implements Runnable {
    private EditActivity2 activity;

    NormalEffectTask(EditActivity2 editActivity) {
        activity = editActivity;
    }

    @Override
    public final void run() {
        // A missing or locked fader keeps its current mode.
        if ((activity.timeRangeFader != null) && !activity.timeRangeFader.locked) {
            // Return the fader to the normal mode
            activity.timeRangeFader.setDisplayMode(EditMode2.NORMAL);
        }
    }
}
