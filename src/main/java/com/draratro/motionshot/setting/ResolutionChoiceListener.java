/*
 * Handles the choice list of the resolution dialog. The picked index stays in the parent listener
 * and takes effect only when the user confirms.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;

final class ResolutionChoiceListener implements DialogInterface.OnClickListener
{
    private ResolutionClickListener parentListener;

    ResolutionChoiceListener(ResolutionClickListener parentListener)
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
