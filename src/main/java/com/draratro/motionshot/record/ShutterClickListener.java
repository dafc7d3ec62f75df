/*
 * Forwards every click, whichever view it is attached to, straight to the activity's
 * onShutterPressed.
 */
package com.draratro.motionshot.record;

import android.view.View;

final class ShutterClickListener
        implements View.OnClickListener
{

    private RecordActivity activity;

    ShutterClickListener(RecordActivity recordActivity)
    {   this.activity=recordActivity;     }

    @Override
    public final void onClick(View view)
    {
        this.activity.onShutterPressed();
    }
}
