/*
 * On click, stops the timer of the editor's draw view first and then calls the editor's onBack.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	RefreshClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.drawView.stopTimer();
		editor.onBack();
	}

};
