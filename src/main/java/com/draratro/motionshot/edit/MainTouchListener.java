/*
 * Returns the editor to MAIN mode when a touch begins on the bound view. It consumes that down
 * event and returns false for all other actions.
 */
package com.draratro.motionshot.edit;

import android.view.MotionEvent;
import android.view.View;

final class MainTouchListener implements View.OnTouchListener {
	
	private BaseEditActivity editor;

	MainTouchListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}
	
	@Override
	public final boolean onTouch (final View aView, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			editor.setState(EditMode.MAIN);
			return true;
		}
		
		return false;		
	}

}
