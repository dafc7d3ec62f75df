/*
 * Dialog button handler that finishes the given activity whichever button is pressed, ignoring the
 * dialog and the button index.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
    private RecordActivity activity;
    
    FinishOnClickListener(RecordActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
