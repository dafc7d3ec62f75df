/*
 * Fader callback for the stripe and grid controls: each change copies the current effect settings,
 * writes the fader position into the field that the effect type uses, and passes the copy to the
 * editor, while mode switches go through setState.
 */
package com.draratro.motionshot.edit;

final class StripeListener implements FaderCallback {

    private BaseEditActivity editor;

    StripeListener(BaseEditActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void setObjectCountMode() {
        editor.setState(EditMode.OBJECT_COUNT);
    }

    @Override
    public final void onFaderChanged(final double stripePosition, final double sharpness,
            final boolean isDragEnd) {
        editor.draggingStripe = !isDragEnd;
        // Mid-drag changes are applied only when the editor has a cache; the final change of a
        // drag is always applied.
        if (isDragEnd || BaseEditActivity.hasCache()) {
            final EditSettings settings = new EditSettings(BaseEditActivity.currentEffect);

            if (settings.effect == EffectType.STRIPE_V) {
                settings.columns = (int) stripePosition;
            } else if (settings.effect == EffectType.STRIPE_H) {
                settings.columns = (int) stripePosition;
            } else if (settings.effect == EffectType.GRID) {
                settings.spacing = (int) stripePosition;
            } else {
                // Other effects read the position as a zero-based step, so 2.6 becomes frameStep
                // 3.
                settings.frameStep = (int) (stripePosition + 1);
            }
            // Set while dragging and cleared by the final change.
            settings.mirrored = !isDragEnd;

            editor.updateEffect(settings);

            // Drag end returns to MAIN here as well as in setMainMode.
            if (isDragEnd) {
                editor.setState(EditMode.MAIN);
            }
        }
    }

    @Override
    public final void setMainMode() {
        editor.setState(EditMode.MAIN);
    }
}
