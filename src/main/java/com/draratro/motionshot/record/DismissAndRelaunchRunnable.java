/*
 * Runs when posted to the activity's handler after a call ends. It dismisses the dialog when one
 * was given, then relaunches the activity reached through the waiting thread's activity field.
 */
package com.draratro.motionshot.record;

import android.app.AlertDialog;

final class DismissAndRelaunchRunnable
        implements Runnable
{
    private CallWaitThread thread;
    private final AlertDialog dialog;

    DismissAndRelaunchRunnable(CallWaitThread thread, AlertDialog dialog)
    {
        this.thread = thread;
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        if (this.dialog != null)
            this.dialog.dismiss();
        this.thread.activity.relaunch();
    }
}
