package com.draratro.motionshot.record;

import com.draratro.motionshot.R;

/**
 * Shows the mode selector over a solid black background and hides the other controls.
 */
final class OverheatDelayedRunnable
        implements Runnable
{
    private RecordActivity activity;

    OverheatDelayedRunnable(RecordActivity paramRecordActivity)
    {
        this.activity = paramRecordActivity;
    }

    @Override
    public final void run()
    {
        // 0 is View.VISIBLE, and -16777216 is opaque black (0xFF000000).
        this.activity.findViewById(R.id.modeselector_container).setVisibility(0);
        this.activity.findViewById(R.id.modeselector_container).setBackgroundColor(-16777216);
        // 4 is View.INVISIBLE.
        this.activity.setControlsVisibility(4);
    }
}
