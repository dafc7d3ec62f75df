/*
 * Handles the navigate click. It stops the draw timer and returns to MAIN mode. It then either
 * finishes with an already saved Uri for the current effect, or starts a save whose outcome
 * NavigateSaveCallback handles.
 */
package com.draratro.motionshot.edit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.engine.SClipResult;

final class NavigateClickListener implements View.OnClickListener {

    SportsEditActivity activity;

    NavigateClickListener(SportsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {        

        activity.drawView.stopTimer();
        activity.setState(EditMode.MAIN);

        // An animation's saved Uri is kept only if its outputWidth equals the width the prefs now
        // clamp the clip to. Any other width clears the Uri and forces a new render.
        if (SportsEditActivity.currentEffect.effect == EffectType.ANIMATION) {
            SClipResult result = AppSession.getInstance().getClipResult();
            if (result != null) {
                int clampedWidth = AppPrefs.getClampedAnimationWidth(
                        activity, result.width);
                if (SportsEditActivity.currentEffect.outputWidth != clampedWidth) {
                    SportsEditActivity.currentEffect.sourceUri = null;
                }
            }
        }

        // A stored effect that matches the current settings replaces them, together with any Uri
        // it saved earlier.
        EditSettings savedSettings = activity.findMatchingEffect(SportsEditActivity.currentEffect);
        if (savedSettings != null) {
            SportsEditActivity.currentEffect = savedSettings;
        }

        if (SportsEditActivity.currentEffect.sourceUri != null) {
            Intent result = new Intent();
            result.setData(SportsEditActivity.currentEffect.sourceUri);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else {
            // saving stays true until NavigateSaveCallback clears it on either outcome.
            activity.saving = true;
            SportsEditActivity.createEffectProcessor(activity, new NavigateSaveCallback(this));
        }
    }
}
