/*
 * Returns true for every touch event, consuming it so the view's own touch handling never runs.
 */
package com.draratro.motionshot.record;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener
{	
	ConsumeTouchListener(RecordActivity activity)
	{
	}
	
	@Override
    public final boolean onTouch(View view, MotionEvent ev)
	{
		return true;
	}
}
