/*
 * Handles the choice list of the animation resolution dialog. It only records the picked index in
 * the parent listener, which applies it.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;

final class AnimationChoiceListener implements DialogInterface.OnClickListener
{
    private AnimationResolutionClickListener parentListener;

    AnimationChoiceListener(AnimationResolutionClickListener parentListener)
    {
        this.parentListener = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Kept pending until OK.
        parentListener.selectedIndex = which;
    }
}
