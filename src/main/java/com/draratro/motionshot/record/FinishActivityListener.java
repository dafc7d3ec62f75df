package com.draratro.motionshot.record;

import android.content.DialogInterface;

/**
 * Closes the recording activity whichever dialog button is pressed.
 */
final class FinishActivityListener
        implements DialogInterface.OnClickListener
{

    FinishActivityListener(RecordActivity paramRecordActivity) {
        this.activity = paramRecordActivity;
    }

    private RecordActivity activity;

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.activity.finish();
    }
}
