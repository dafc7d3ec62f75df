/*
 * Shows an On/Off dialog for the preview strobe setting unless it is already showing. strobeOn
 * holds the pending choice: it is loaded from preferences when the dialog opens, updated by
 * StrobeChoiceListener and saved only by StrobeConfirmListener, so Cancel discards it.
 */
package com.draratro.motionshot.setting;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

final class StrobeClickListener implements View.OnClickListener
{
    SettingActivity activity;
    boolean strobeOn;

    StrobeClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if (activity.strobeDialog == null || activity.strobeDialog.isShowing() == false)
        {
            AlertDialog.Builder dialog = new FullscreenAlertBuilder(activity);
            dialog.setTitle(R.string.setting_preview_strobe_title);

            SharedPreferences sp = AppPrefs.getSettingsPrefs(activity);
            strobeOn = sp.getBoolean("preview_strobe", true);
            // Row order is on then off, so index 0 means on; StrobeChoiceListener relies on the
            // same order.
            int strobeSelected = strobeOn ? 0 : 1;

            dialog.setSingleChoiceItems(new CharSequence[]
            { activity.getResources().getText(R.string.on), activity.getResources().getText(R.string.off) }, strobeSelected, new StrobeChoiceListener(this));
            dialog.setPositiveButton(activity.getResources().getText(R.string.ok), new StrobeConfirmListener(this));
            dialog.setNegativeButton(activity.getResources().getText(R.string.cancel), null);

            activity.strobeDialog = dialog.show();
        }

    }
}
