/*
 * Dialog click listener that finishes the activity it was built with, whichever button was pressed
 * and whatever dialog sent the click.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class FinishActivityListener
        implements DialogInterface.OnClickListener
{

    FinishActivityListener(RecordActivity activity) {
        this.activity = activity;
    }

    private RecordActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.finish();
    }
}
