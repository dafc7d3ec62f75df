/*
 * The settings header finishes the activity, returning to the previous screen.
 */
package com.draratro.motionshot.setting;

import android.view.View;

/**
 * The header closes the settings.
 */
final class MenuHeaderClickListener implements View.OnClickListener
{
    private SettingActivity activity;

    MenuHeaderClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
