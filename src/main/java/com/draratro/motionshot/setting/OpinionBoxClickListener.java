/*
 * Each click starts V1Activity from the settings activity, with no extras and no result expected.
 */
package com.draratro.motionshot.setting;

import android.content.Intent;
import android.view.View;

import com.draratro.common.opinionBox.V1Activity;

final class OpinionBoxClickListener implements View.OnClickListener
{
    private SettingActivity activity;

    OpinionBoxClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {

        Intent intent = new Intent(activity, V1Activity.class);
        activity.startActivity(intent);

    }
}
