/*
 * Click handler that opens the settings screen through SettingActivity.startSettings, which starts
 * it for a result from the given activity.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.setting.SettingActivity;

final class OpenSettingListener implements View.OnClickListener
{
    private RecordActivity activity;
    
    OpenSettingListener(RecordActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        SettingActivity.startSettings(activity);
    }
}
