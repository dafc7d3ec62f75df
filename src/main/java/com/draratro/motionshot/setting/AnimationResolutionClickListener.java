/*
 * Builds and shows the animation resolution picker, unless one is already showing. The first row
 * is AUTO with the size it currently resolves to, followed by every stored resolution no wider
 * than 640 and no wider than the image resolution. The candidates list and selectedIndex are
 * shared with the choice and confirm listeners, which receive this object, so their indices must
 * line up with the dialog rows.
 */
package com.draratro.motionshot.setting;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.Util.Resolution;

import java.util.ArrayList;
import java.util.List;

final class AnimationResolutionClickListener implements View.OnClickListener
{
    SettingActivity activity;
    ArrayList<Resolution> candidates;
    /**
     * Starts at -1 and is set to the preselected row each time the dialog is built.
     */
    public int selectedIndex;

    AnimationResolutionClickListener(SettingActivity activity)
    {
        this.activity = activity;
        this.selectedIndex = -1;
    }

    @Override
    public final void onClick(View v)
    {
        if (activity.animationResolutionDialog == null || activity.animationResolutionDialog.isShowing() == false)
        {
            candidates = new ArrayList<Resolution>();
            ArrayList<String> captions = new ArrayList<String>();

            // First option is AUTO
            List<Resolution> list1 = AppPrefs.getResolutionList(activity);
            int index = activity.imageResolutionIndex();
            Resolution autoResolution = list1.get(index);
            // Same rule as the confirm listener: a width over 640 falls back to the first later
            // list entry at most 640 wide, or else the image resolution stays.
            if (640 < autoResolution.width)
            {
                for (int i = index + 1; i < list1.size(); i++)
                {
                    if (list1.get(i).width <= 640)
                    {
                        autoResolution = list1.get(i);
                        break;
                    }
                }
            }
            candidates.add(autoResolution);
            String animation_resolution_auto = activity.getResources().getString(R.string.setting_animation_resolution_auto);
            captions.add(animation_resolution_auto + " : " + activity.formatResolution(autoResolution));

            // Generate list of possible resolution for animation
            List<Resolution> list = AppPrefs.getResolutionList(activity);
            Resolution imageResolution = list.get(activity.imageResolutionIndex());

            for (Resolution r : list)
            {
                // Both bounds apply; with an image of 480 × 320, a 640 × 480 entry is left out
                // while 320 × 240 is kept.
                if (r.width <= 640 && r.width <= imageResolution.width)
                {
                    candidates.add(r);
                    captions.add(activity.formatResolution(r));
                }
            }

            // Open alert dialog to select resolution
            AlertDialog.Builder dialog = new FullscreenAlertBuilder(activity);
            dialog.setTitle(R.string.setting_animation_resolution);
            this.selectedIndex = 0;
            SharedPreferences sp = AppPrefs.getSettingsPrefs(activity);
            boolean animationResolutionAuto = sp.getBoolean("animation_resolution_auto", true);
            // A fixed row is preselected only when AUTO is off: the first non-AUTO candidate whose
            // width equals the stored width, which defaults to 640. Matching is by width alone,
            // and if nothing matches, the AUTO row stays selected.
            if (animationResolutionAuto == false)
            {
                int animation_resolution_width = sp.getInt("animation_resolution_width", 640);
                for (int i = 1; i < candidates.size(); i++)
                {
                    if (animation_resolution_width == candidates.get(i).width)
                    {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            dialog.setSingleChoiceItems(captions.toArray(new String[captions.size()]), selectedIndex, new AnimationChoiceListener(this));
            dialog.setPositiveButton(activity.getResources().getText(R.string.ok), new AnimationConfirmListener(this));
            dialog.setNegativeButton(activity.getResources().getText(R.string.cancel), null);

            activity.animationResolutionDialog = dialog.show();
        }

    }

}
