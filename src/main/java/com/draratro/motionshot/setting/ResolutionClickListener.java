/*
 * Shows the image resolution picker, listing every stored resolution as formatted by the settings
 * activity, unless that dialog is already showing. The stored image_resolution index is
 * preselected. selectedIndex is shared with ResolutionChoiceListener and
 * ResolutionConfirmListener, so row positions must match indices into AppPrefs.getResolutionList.
 * Cancel only closes the dialog.
 */
package com.draratro.motionshot.setting;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.Resolution;

import java.util.ArrayList;
import java.util.List;

final class ResolutionClickListener implements View.OnClickListener
{
    SettingActivity settingsActivity;
    public int selectedIndex;

    ResolutionClickListener(SettingActivity activity)
    {
        this.settingsActivity = activity;
        this.selectedIndex = -1;
    }

    @Override
    public final void onClick(View v)
    {
        // The dialog reference is kept on the activity, so a tap while the dialog is showing does
        // nothing, and onDestroy can dismiss it.
        if (settingsActivity.resolutionDialog == null || settingsActivity.resolutionDialog.isShowing() == false)
        {
            final ArrayList<String> rs = new ArrayList<String>();
            List<Resolution> resolutionList = AppPrefs.getResolutionList(settingsActivity);
            for (Resolution r : resolutionList)
            {
                String value = settingsActivity.formatResolution(r);
                rs.add(value);
            }

            AlertDialog.Builder dialog = new FullscreenAlertBuilder(settingsActivity);
            dialog.setTitle(R.string.setting_image_resolution);
            this.selectedIndex = settingsActivity.imageResolutionIndex();

            dialog.setSingleChoiceItems(rs.toArray(new String[rs.size()]), selectedIndex, new ResolutionChoiceListener(this));
            dialog.setPositiveButton(settingsActivity.getResources().getText(R.string.ok), new ResolutionConfirmListener(this));
            dialog.setNegativeButton(settingsActivity.getResources().getText(R.string.cancel), null);

            settingsActivity.resolutionDialog = dialog.show();
        }

    }

}
