/*
 * Returns true for every touch, so each event is consumed and the view's own touch handling never
 * runs; the editor argument is ignored.
 */
package com.draratro.motionshot.edit;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
	
	NoOpTouchListener (BaseEditActivity anEditor)
	{
		// Ignore
	}

	@Override
	public final boolean onTouch (final View aView, final MotionEvent event)
	{
		return true;
	}

}
