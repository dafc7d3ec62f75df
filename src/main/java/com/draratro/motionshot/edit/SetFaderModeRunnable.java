/*
 * Runnable that starts the layout's fader flip animation for the mode it was given.
 */
package com.draratro.motionshot.edit;

final class SetFaderModeRunnable implements Runnable {

	private VerticalFaderLayout layout;
	private final FaderMode mode;

	SetFaderModeRunnable(VerticalFaderLayout layout, FaderMode mode) {
		this.layout = layout;
		this.mode = mode;
	}

	@Override
	public final void run() {
		this.layout.startFaderFlipAnimation(this.mode);
	}
}
