/*
 * Saves the animation resolution picked in the dialog built by AnimationResolutionClickListener,
 * reading that listener's candidates and selectedIndex. Choice 0 means automatic: the size is
 * recomputed from the current image resolution instead of being taken from the list. After the
 * synchronous commit, the row subtitle and the list adapter are refreshed.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.Resolution;

import java.util.List;

final class AnimationConfirmListener implements DialogInterface.OnClickListener
{
    private AnimationResolutionClickListener parentListener;

    AnimationConfirmListener(AnimationResolutionClickListener parentListener)
    {
        this.parentListener = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences sp = AppPrefs.getSettingsPrefs(parentListener.activity);
        SharedPreferences.Editor editor = sp.edit();
        // Index 0 is always the AUTO row, because the dialog adds it to candidates first.
        boolean automatic = parentListener.selectedIndex == 0;
        editor.putBoolean("animation_resolution_auto", automatic);

        if (automatic)
        {
            // If AUTO option is selected, save maximum possible resolution for animation
            List<Resolution> resolutionList = AppPrefs.getResolutionList(parentListener.activity);
            int imageResolutionIndex = parentListener.activity.imageResolutionIndex();
            Resolution resolution = resolutionList.get(imageResolutionIndex);
            // Starting at the image resolution, a width above 640 is replaced by the first later
            // entry no wider than 640; for example, an image of 1280 × 720 followed by 800 × 480
            // and 640 × 480 yields 640 × 480. If no later entry fits, the image resolution itself
            // is kept.
            if (640 < resolution.width)
            {
                for (int i = imageResolutionIndex + 1; i < resolutionList.size(); i++)
                {
                    if (resolutionList.get(i).width <= 640)
                    {
                        resolution = resolutionList.get(i);
                        break;
                    }
                }
            }

            editor.putInt("animation_resolution_width", resolution.width);
            editor.putInt("animation_resolution_height", resolution.height);
        }
        else
        {
            // Otherwise set selected resolution
            editor.putInt("animation_resolution_width", parentListener.candidates.get(parentListener.selectedIndex).width);
            editor.putInt("animation_resolution_height", parentListener.candidates.get(parentListener.selectedIndex).height);
        }

        editor.commit();

        // Update setting item on list
        parentListener.activity.animationResolutionItem.setSubtitle(parentListener.activity.animationResolutionLabel());
        parentListener.activity.adapter.notifyDataSetChanged();
    }

}
