/*
 * Handles the save button. It stops the draw view's timer, returns the editor to MAIN, and then
 * either reuses an earlier save or starts a new one. A matching earlier effect found by
 * findMatchingEffect replaces currentEffect, and a non-null sourceUri means the effect is already
 * written, so getStateMap runs without saving. For animations, a sourceUri whose width differs
 * from the clamped preference width is dropped, which forces a fresh save.
 */
package com.draratro.motionshot.edit;

import android.view.View;

import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.engine.SClipResult;

final class SaveClickListener implements View.OnClickListener {

    /**
     * Read by SaveResultHandler and its helpers to reach the activity.
     */
    EditActivity activity;

    /**
     * Constructor
     */
    SaveClickListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // An unlocked animation effect ignores the click before any state changes.
        if (!this.activity.effectLocked && EditActivity.currentEffect.effect == EffectType.ANIMATION) {
            return;
        }
        this.activity.drawView.stopTimer();
        this.activity.setState(EditMode.MAIN);
        if (EditActivity.currentEffect.effect == EffectType.ANIMATION) {
            SClipResult clipResult = AppSession.getInstance().getClipResult();
            if (clipResult != null) {
                int clampedAnimationWidth = AppPrefs.getClampedAnimationWidth(this.activity, clipResult.width);
                // Example: an effect saved at width 480 while the clamp now gives 320 loses its
                // sourceUri and is saved again.
                if (EditActivity.currentEffect.outputWidth != clampedAnimationWidth) {
                    EditActivity.currentEffect.sourceUri = null;
                }
            }
        }
        // Only a non-null match replaces currentEffect; otherwise the current object is kept.
        EditSettings back = this.activity.findMatchingEffect(EditActivity.currentEffect);
        if (back != null) {
            EditActivity.currentEffect = back;
        }

        if (EditActivity.currentEffect.sourceUri != null) {
            this.activity.getStateMap();
        } else {
            // The flag is raised before startSave, and SaveResultHandler lowers it when the save
            // ends.
            this.activity.saving = true;
            EditActivity.startSave(this.activity, new SaveResultHandler(this));
        }
    }
}
