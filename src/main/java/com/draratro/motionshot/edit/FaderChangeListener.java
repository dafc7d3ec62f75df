/*
 * Wraps a FaderCallback for a VerticalFaderLayout. Mode switches go to the wrapped callback, while
 * value changes are stored on the layout and sent on to the layout's own faderCallback.
 */
package com.draratro.motionshot.edit;

final class FaderChangeListener implements FaderCallback {
	private final FaderCallback callback;
	private VerticalFaderLayout layout;


	FaderChangeListener(VerticalFaderLayout layout, FaderCallback callback) {
		this.layout = layout;
		this.callback = callback;
	}

	
	@Override 
	public void setObjectCountMode() {
		this.callback.setObjectCountMode();
	}
	
	@Override
	public final void onFaderChanged(double value, double index, boolean isDragEnd) {
		this.layout.value = value;

		double forwardedIndex = index;
		// Stripe modes replace the index: STRIPE_HORIZONTAL forwards 0.0 and STRIPE_VERTICAL
		// forwards 1.0. Every other mode passes the index through unchanged.
		if (this.layout.faderMode == FaderMode.STRIPE_HORIZONTAL) {
			forwardedIndex = 0.0;
		} else if (this.layout.faderMode == FaderMode.STRIPE_VERTICAL) {
			forwardedIndex = 1.0;
		}

		this.layout.faderCallback.onFaderChanged(value, forwardedIndex, isDragEnd);
	}
	
	@Override
	public void setMainMode() {
		this.callback.setMainMode();
		
	}
}
