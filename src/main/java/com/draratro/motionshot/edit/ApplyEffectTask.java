package com.draratro.motionshot.edit;

final class ApplyEffectTask implements Runnable {
    private EditActivity2 activity;

    ApplyEffectTask(EditActivity2 editActivity) {
        activity = editActivity;
    }

    @Override
    public final void run() {
        // A locked animation effect is shown with its default settings
        if (activity.isValidEffect(EditActivity2.currentEffect)) {
            // The defaults cover the whole clip with frameStep 4, whatever range currentEffect
            // holds.
            EditSettings f = activity.createEffect(EditActivity2.currentEffect.effect);

            activity.drawView.renderFrameAsync(f);
        } else {
            activity.drawView.renderFrameAsync(EditActivity2.currentEffect);
        }
    }
}
