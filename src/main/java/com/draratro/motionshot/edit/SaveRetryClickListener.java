/*
 * Handles OK on the save-error dialog: it resumes editing for an animation effect, and otherwise
 * OK only closes the dialog.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

final class SaveRetryClickListener implements DialogInterface.OnClickListener {

    private SaveResultHandler saveHandler;

    SaveRetryClickListener(SaveResultHandler saveHandler) {
        this.saveHandler = saveHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (EditActivity.currentEffect.effect == EffectType.ANIMATION) {
            this.saveHandler.clickListener.activity.resumeEditing();
        }
    }
}
