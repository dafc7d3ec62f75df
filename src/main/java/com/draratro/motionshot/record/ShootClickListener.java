/*
 * On click, opens the last media with its MIME type through viewMedia, but only while the album
 * thumbnail layout is enabled, which it disables first so repeat taps do nothing.
 */
package com.draratro.motionshot.record;

import android.view.View;

final class ShootClickListener implements View.OnClickListener
{
    private RecordActivity activity;

    ShootClickListener(RecordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if (activity.albumThumbLayout.isEnabled())
        {
            activity.albumThumbLayout.setEnabled(false);
            activity.viewMedia(activity.lastMediaUri, activity.lastMediaMimeType);
        }
    }
}
