/*
 * Cancelling the dialog this listener is attached to makes the activity cancel recording through
 * cancelRecording.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class RecordDialogCancelListener implements DialogInterface.OnCancelListener
{
    private RecordActivity activity;
    
    RecordDialogCancelListener(RecordActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.cancelRecording();
    }
}
