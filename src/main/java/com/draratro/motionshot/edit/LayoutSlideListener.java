/*
 * Finishes a slide animation of a RelativeLayout by pinning the layout at its final left margin,
 * making it visible, and then swapping the owner activity's effect open and close buttons.
 */
package com.draratro.motionshot.edit;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class LayoutSlideListener implements Animation.AnimationListener
{
    private final RelativeLayout layout;
    private final int leftMargin;
    private BaseEditActivity owner;

    LayoutSlideListener(BaseEditActivity owner,
            RelativeLayout layout, int leftMargin)
    {
        this.owner = owner;
        this.layout = layout;
        this.leftMargin = leftMargin;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
                .getLayoutParams();
        // The top, right and bottom margins are set to 0, replacing whatever values they held
        // before.
        params.setMargins(leftMargin, 0, 0, 0);
        // setLayoutParams is what applies the changed margins and requests a new layout pass.
        layout.setLayoutParams(params);
        layout.setVisibility(View.VISIBLE);
        // Reads the button fields straight from the owner, so the owner must have assigned them
        // before any animation using this listener ends.
        owner.effectOpenButton.setVisibility(View.VISIBLE);
        owner.effectCloseButton.setVisibility(View.GONE);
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
