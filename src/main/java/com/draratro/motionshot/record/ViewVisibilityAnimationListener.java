package com.draratro.motionshot.record;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows a view while an animation runs and hides it when the animation ends.
 */
final class ViewVisibilityAnimationListener implements Animation.AnimationListener {
    private final View view;

    ViewVisibilityAnimationListener(RecordActivity activity, View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the view's layout space, so surrounding views do not shift when it
        // hides.
        this.view.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Made visible at start so the animation is actually seen.
        this.view.setVisibility(View.VISIBLE);
    }
}
