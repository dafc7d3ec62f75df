/*
 * Animation listener for the splash layout: when the animation ends, it sets the layout to GONE
 * and removes its touch listener, so the splash no longer takes space or consumes touches.
 */
package com.draratro.motionshot.record;

import android.view.View;
import android.view.animation.Animation;

import com.draratro.motionshot.R;

/**
 * Hides the splash layout when its animation ends.
 */
final class SplashAnimationListener implements Animation.AnimationListener {
    private RecordActivity activity;

    SplashAnimationListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.findViewById(R.id.relativeLayoutSplash).setVisibility(View.GONE);
        this.activity.findViewById(R.id.relativeLayoutSplash).setOnTouchListener(null);
    }

    /**
     * Only the end of the animation matters here, so the repeat and start callbacks are left
     * empty.
     */
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
