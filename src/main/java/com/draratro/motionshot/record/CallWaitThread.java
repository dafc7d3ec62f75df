package com.draratro.motionshot.record;

import android.app.AlertDialog;

/**
 * Waits for a phone call to end, then has the handler dismiss the dialog and relaunch the
 * activity. The activity interrupts the wait when it is destroyed.
 */
final class CallWaitThread
        implements Runnable
{
    final RecordActivity activity;
    private final AlertDialog dialog;

    CallWaitThread(RecordActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // poll once a second until the call has ended
            while (true) {
                Thread.sleep(1000L);
                // Posts once, when no call is active any more, and ends.
                if (!this.activity.isPhoneInCall()) {
                    this.activity.handler.post(new DismissAndRelaunchRunnable(this, this.dialog));
                    return;
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
