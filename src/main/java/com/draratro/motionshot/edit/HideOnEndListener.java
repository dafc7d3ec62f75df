/*
 * Animation listener that hides its target view once the animation ends; the start and repeat
 * callbacks do nothing, and the owner argument is not kept.
 */
package com.draratro.motionshot.edit;

import android.view.View;
import android.view.animation.Animation;

final class HideOnEndListener implements Animation.AnimationListener
{
    private final View target;

    /**
     * @param target The view to make invisible
     */
    HideOnEndListener(BaseEditActivity owner, View target)
    {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // INVISIBLE rather than GONE keeps the view's space in the layout, so the views around it
        // do not shift.
        target.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
