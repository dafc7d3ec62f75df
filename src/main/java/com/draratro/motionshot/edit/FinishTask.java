/*
 * Closes the given edit activity by calling finish whenever this runnable runs.
 */
package com.draratro.motionshot.edit;

final class FinishTask implements Runnable {
    private BaseEditActivity activity;

    FinishTask(BaseEditActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
