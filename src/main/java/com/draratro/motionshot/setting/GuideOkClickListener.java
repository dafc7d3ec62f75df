/*
 * The guide's OK button; the activity's finishWithResult then closes the guide.
 */
package com.draratro.motionshot.setting;

import android.view.View;

final class GuideOkClickListener implements View.OnClickListener
{
    private GuideActivity activity;

    GuideOkClickListener(GuideActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finishWithResult();
    }
}
