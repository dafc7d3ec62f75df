/*
 * Finishes the second half of a count/speed or stripe fader flip. While the outgoing fader turns
 * away, all four faders are disabled. When that turn ends, a -90 to 0 degree animation is built
 * and stored on the layout, then played on the fader for the opposite mode. Count and speed swap
 * with each other, and the two stripe orientations swap with each other after the current value is
 * reported to the callback. The listener works directly on the layout's package-private fields, so
 * it needs initViews to have run first.
 */
package com.draratro.motionshot.edit;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

final class FaderFlipListener implements Animation.AnimationListener {

    private VerticalFaderLayout faderLayout;
    /**
     * Mode whose fader is turning away; it decides which fader turns back in.
     */
    private final FaderMode fromMode;

    /**
     * Constructor
     */
    FaderFlipListener(VerticalFaderLayout faderLayout, FaderMode fromMode) {
        this.faderLayout = faderLayout;
        this.fromMode = fromMode;
    }

    @Override
    public final void onAnimationStart(Animation a) {
        // Touches can't change a value mid-flip; updateFaderVisibility in onAnimationEnd
        // re-enables only the new mode's fader.
        this.faderLayout.objCountFader.setEnabled(false);
        this.faderLayout.objSpeedFader.setEnabled(false);
        this.faderLayout.gridFader.setEnabled(false);
        this.faderLayout.stripeFader.setEnabled(false);
    }

    @Override
    public final void onAnimationRepeat(Animation a) {
    }

    @Override
    public final void onAnimationEnd(Animation a) {
        VerticalFaderLayout layout = this.faderLayout;
        // An earlier flip-back still playing is cancelled before the field is replaced, so two
        // flip-backs never share the field.
        VerticalFaderLayout.cancelAnimation(layout.faderFlipBackAnimation);
        // Starting at -90 degrees picks up where the outgoing 0 to 90 turn left off, so the new
        // fader comes in edge-on and turns flat; the pivot comes from objCountFader for every
        // target.
        layout.faderFlipBackAnimation = new FlipAnimation(-90.0F, 0.0F, layout.objCountFader.getCenterX(), layout.objCountFader.getHeight() / 2, 300.0F, true);
        layout.faderFlipBackAnimation.setDuration(200L);
        layout.faderFlipBackAnimation.setInterpolator(new DecelerateInterpolator());

        // GRID has no case, so a grid flip ends with nothing further happening.
        switch (this.fromMode) {
            case OBJCOUNT:
                this.faderLayout.updateFaderVisibility(FaderMode.SPEED);
                this.faderLayout.objSpeedFader.startAnimation(this.faderLayout.faderFlipBackAnimation);
                break;
            case SPEED:
                this.faderLayout.updateFaderVisibility(FaderMode.OBJCOUNT);
                this.faderLayout.objCountFader.startAnimation(this.faderLayout.faderFlipBackAnimation);
                break;
            case STRIPE_HORIZONTAL:
                // The current value is sent to the callback with 0.0 and true before the stripe
                // figure changes orientation.
                this.faderLayout.faderCallback.onFaderChanged(this.faderLayout.value, 0.0D, true);
                this.faderLayout.updateFaderVisibility(FaderMode.STRIPE_VERTICAL);
                this.faderLayout.stripeFader.startAnimation(this.faderLayout.faderFlipBackAnimation);
                break;
            case STRIPE_VERTICAL:
                this.faderLayout.faderCallback.onFaderChanged(this.faderLayout.value, 0.0D, true);
                this.faderLayout.updateFaderVisibility(FaderMode.STRIPE_HORIZONTAL);
                this.faderLayout.stripeFader.startAnimation(this.faderLayout.faderFlipBackAnimation);
                break;
        }
    }
}
