/*
 * OK handler for the save-error dialog; only when the current effect is ANIMATION does it return
 * the activity to editing.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

final class ErrorOkListener implements DialogInterface.OnClickListener {

    private NavigateSaveCallback callback;

    ErrorOkListener(NavigateSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (SportsEditActivity.currentEffect.effect == EffectType.ANIMATION) {
            callback.listener.activity.resumeEditing();
        }
    }
}
