/*
 * Renders the shared currentEffect asynchronously through the activity's draw view, unless
 * isValidEffect accepts it; then fresh settings from createEffect for the same type are rendered
 * and currentEffect is left untouched.
 */
package com.draratro.motionshot.edit;

final class ApplyEffectTask implements Runnable {
    private BaseEditActivity activity;

    ApplyEffectTask(BaseEditActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public final void run() {
        // A locked animation effect is shown with its default settings
        if (activity.isValidEffect(BaseEditActivity.currentEffect)) {
            EditSettings f = activity.createEffect(BaseEditActivity.currentEffect.effect);

            activity.drawView.renderFrameAsync(f);
        } else {
            activity.drawView.renderFrameAsync(BaseEditActivity.currentEffect);
        }
    }
}
