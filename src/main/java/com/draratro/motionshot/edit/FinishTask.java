package com.draratro.motionshot.edit;

/**
 * Wraps finish() as a Runnable, so it can be posted or scheduled.
 */
final class FinishTask implements Runnable {
    private EditActivity2 activity;

    FinishTask(EditActivity2 editActivity) {
        activity = editActivity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
