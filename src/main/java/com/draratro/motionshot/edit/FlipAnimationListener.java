/*
 * Plays the second half of a button flip. When the first animation ends, it builds a FlipAnimation
 * from -90 to 0 degrees and plays it on the button for the other mode.
 */
package com.draratro.motionshot.edit;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

final class FlipAnimationListener implements Animation.AnimationListener {

	private final FaderMode mode;
	private VerticalFaderLayout layout;

	FlipAnimationListener(VerticalFaderLayout layout, FaderMode mode) {
		this.layout = layout;
		this.mode = mode;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The previous animation is cancelled before the field is replaced.
		VerticalFaderLayout.cancelAnimation(this.layout.stripeFlipAnimation);

		// The pivot is taken from the object-count button's size even when the speed button is the
		// one animated.
		this.layout.stripeFlipAnimation = new FlipAnimation(-90, 0,
				this.layout.objCountButton.getWidth() / 2,
				this.layout.objCountButton.getHeight() / 2, 300f, true);
		this.layout.stripeFlipAnimation.setDuration(200);
		this.layout.stripeFlipAnimation
				.setInterpolator(new DecelerateInterpolator());

		// Ending a SPEED flip brings in the count button, and ending an OBJCOUNT flip brings in
		// the speed button. Other modes get no second half.
		switch (this.mode) {
		case SPEED:
			this.layout.updateButtonVisibility(FaderMode.OBJCOUNT);
			this.layout.objCountButton
					.startAnimation(this.layout.stripeFlipAnimation);
			break;

		case OBJCOUNT:
			this.layout.updateButtonVisibility(FaderMode.SPEED);
			this.layout.objSpeedButton
					.startAnimation(this.layout.stripeFlipAnimation);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// Both buttons are disabled as soon as a flip starts; this listener never enables them
		// again.
		this.layout.objCountButton.setEnabled(false);
		this.layout.objSpeedButton.setEnabled(false);
	}
}
