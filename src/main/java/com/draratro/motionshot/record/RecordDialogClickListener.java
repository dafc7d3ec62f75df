/*
 * Any button of the dialog this listener is attached to cancels recording through the activity,
 * just as RecordDialogCancelListener does.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class RecordDialogClickListener implements DialogInterface.OnClickListener
{
    private RecordActivity activity;
    
    RecordDialogClickListener(RecordActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.cancelRecording();
    }
}
