/*
 * Touch listener on the object-count button. Each touch event starts a flip toward OBJCOUNT, and
 * returning false leaves the event unconsumed.
 */
package com.draratro.motionshot.edit;

import android.view.MotionEvent;
import android.view.View;

final class ObjCountTouchListener implements View.OnTouchListener {

	private VerticalFaderLayout layout;

	ObjCountTouchListener(VerticalFaderLayout layout) {
		this.layout = layout;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		this.layout.startButtonFlipAnimation(FaderMode.OBJCOUNT);
		return false;
	}
}
