/*
 * Animation listener that makes its target visible as soon as the animation starts, so the view
 * can be seen while it moves.
 */
package com.draratro.motionshot.edit;

import android.view.View;
import android.view.animation.Animation;

final class ShowOnStartListener implements Animation.AnimationListener
{
    private final View target;

    ShowOnStartListener(BaseEditActivity owner, View target)
    {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Setting visibility again and invalidating at the end forces a redraw of the final state,
        // even if visibility was changed while the animation ran.
        target.setVisibility(View.VISIBLE);
        target.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        target.setVisibility(View.VISIBLE);
    }
}
