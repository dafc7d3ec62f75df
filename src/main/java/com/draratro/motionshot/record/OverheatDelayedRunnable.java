/*
 * Shows the mode-selector container with a black background and hides the activity's controls
 * through setControlsVisibility(INVISIBLE). Because it touches views, it has to run on the UI
 * thread, for example when posted to a handler.
 */
package com.draratro.motionshot.record;

import android.graphics.Color;
import android.view.View;

import com.draratro.motionshot.R;

final class OverheatDelayedRunnable
        implements Runnable
{
    private RecordActivity activity;

    OverheatDelayedRunnable(RecordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        this.activity.findViewById(R.id.modeselector_container).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.modeselector_container).setBackgroundColor(Color.BLACK);
        this.activity.setControlsVisibility(View.INVISIBLE);
    }
}
