/*
 * Receives an unlock result for EditActivity. When the lock state changed, it copies the change
 * into the activity, saves it, reapplies the effect and sets control visibility; in every case it
 * then posts FinishRunnable to the activity's handler.
 */
package com.draratro.motionshot.edit;

import android.view.View;

import com.draratro.motionshot.unlock.UnlockCallback;

final class UnlockResultHandler implements UnlockCallback {
    final EditActivity activity;

    UnlockResultHandler(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean effectLocked) {
        if (effectLocked != activity.effectLocked) {
            // ロックの変化が生じた場合のみ処理する
            activity.effectLocked = effectLocked;
            EditActivity.saveEffectUnlocked(activity, activity.effectLocked);

            activity.applyEffect(null);

            // Controls stay visible while the effect is locked; once unlocked, they stay visible
            // only in a billing-supported country.
            if (activity.effectLocked || com.draratro.motionshot.Util.AppPrefs.isBillingSupportedCountry(activity)) {
                activity.setControlsVisibility(View.VISIBLE);
            } else {
                activity.setControlsVisibility(View.GONE);
            }
        }
        activity.handler.post(new FinishRunnable(this));
    }
}
