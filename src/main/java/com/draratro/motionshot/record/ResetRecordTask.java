/*
 * Runnable that calls the record activity's confirmEndRecording when it runs.
 */
package com.draratro.motionshot.record;

final class ResetRecordTask implements Runnable {
    private RecordActivity activity;

    ResetRecordTask(RecordActivity recordActivity) {
        this.activity = recordActivity;
    }

    @Override
    public final void run() {
        this.activity.confirmEndRecording();
    }
}
