/*
 * Makes the given layout visible once the animation it listens to ends; start and repeat events do
 * nothing, and the editor argument is not kept.
 */
package com.draratro.motionshot.edit;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class VisibilityAnimationListener implements Animation.AnimationListener {
	
	private final RelativeLayout layout;

	VisibilityAnimationListener (BaseEditActivity anEditor, RelativeLayout aLayout)
	{
		layout = aLayout;
	}
	
	@Override
	public final void onAnimationEnd (final Animation a)
	{
		// The layout stays in whatever visibility it had until the end event arrives.
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat (final Animation a)
	{
		// Ignore
	}

	@Override
	public final void onAnimationStart (final Animation a)
	{
		// Ignore
	}

}
