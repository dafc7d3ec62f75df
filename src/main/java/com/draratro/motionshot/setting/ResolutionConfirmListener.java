/*
 * Saves the chosen image resolution index and refreshes its row. Then, when the animation row
 * exists, it keeps the stored animation size in step with the new image size. In automatic mode
 * the animation size is recomputed from the new image resolution; in manual mode it is lowered to
 * the image resolution only when it would be wider.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.Resolution;

import java.util.List;

final class ResolutionConfirmListener implements DialogInterface.OnClickListener
{
    private ResolutionClickListener parentListener;

    ResolutionConfirmListener(ResolutionClickListener parentListener)
    {
        this.parentListener = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences sp = AppPrefs.getSettingsPrefs(parentListener.settingsActivity);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("image_resolution", parentListener.selectedIndex);
        editor.commit();

        // Update setting item on list
        parentListener.settingsActivity.resolutionItem.setSubtitle(parentListener.settingsActivity.imageResolutionLabel());
        parentListener.settingsActivity.adapter.notifyDataSetChanged();

        // The animation row is absent when animation is unavailable, and then the animation size
        // is left untouched.
        if (parentListener.settingsActivity.animationResolutionItem != null)
        {
            Resolution selectedImageResolution = AppPrefs.getResolutionList(parentListener.settingsActivity).get(parentListener.selectedIndex);
            int nowAnimationResolutionWidth = sp.getInt("animation_resolution_width", 0);

            Resolution resolution = selectedImageResolution;

            int defaultAnimationResolutionWidth = 640;

            final boolean ANIMATION_RESOLUTION_AUTO = sp.getBoolean("animation_resolution_auto", true);
            if (ANIMATION_RESOLUTION_AUTO == true)
            {
                // animation_resolution_auto is true
                List<Resolution> resolutionList = AppPrefs.getResolutionList(parentListener.settingsActivity);

                // After the commit above, this index is the one just selected.
                int imageResolutionIndex = parentListener.settingsActivity.imageResolutionIndex();
                resolution = resolutionList.get(imageResolutionIndex);

                // Example: with 1920 × 1080 selected, followed in the list by 1280 × 720 and then
                // 640 × 480, the animation size becomes 640 × 480; with no later entry at most 640
                // wide, the image resolution itself is used.
                if (defaultAnimationResolutionWidth < resolution.width)
                {
                    for (int i = imageResolutionIndex + 1; i < resolutionList.size(); i++)
                    {
                        if (resolutionList.get(i).width <= defaultAnimationResolutionWidth)
                        {
                            resolution = resolutionList.get(i);
                            break;
                        }
                    }
                }
            }
            else
            {
                // animation_resolution_auto is false
                if (selectedImageResolution.width < nowAnimationResolutionWidth)
                {
                    resolution = selectedImageResolution;
                }
                else
                {
                    // selectedImageResolution.width >= nowAnimationResolutionWidth
                    resolution = null;
                }
            }

            if (resolution != null)
            {
                // save
                editor.putInt("animation_resolution_width", resolution.width);
                editor.putInt("animation_resolution_height", resolution.height);
                editor.commit();

                // Update animation resolution setting label on list
                parentListener.settingsActivity.animationResolutionItem.setSubtitle(parentListener.settingsActivity.animationResolutionLabel());
                parentListener.settingsActivity.adapter.notifyDataSetChanged();
            }
        }

    }
}
