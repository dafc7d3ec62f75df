/*
 * Implements the interface's single callback by asking the RecordActivity to show its overheat
 * warning.
 */
package com.draratro.motionshot.record;

/**
 * Calls back the activity when notified.
 */
final class CallbackListener implements com.sonyericsson.a.a.b {
    private RecordActivity activity;

    CallbackListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        this.activity.showOverheatWarning();
    }
}
