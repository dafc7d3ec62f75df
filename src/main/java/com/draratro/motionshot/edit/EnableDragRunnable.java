/*
 * Posted runnable that turns dragging back on for a TimeRangeFaderView.
 */
package com.draratro.motionshot.edit;

final class EnableDragRunnable implements Runnable {
	private TimeRangeFaderView view;

	EnableDragRunnable(TimeRangeFaderView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.dragEnabled = true;
	}
}
