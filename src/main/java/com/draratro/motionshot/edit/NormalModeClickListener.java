package com.draratro.motionshot.edit;

import android.view.View;

/**
 * Selects the normal effect when clicked.
 */
final class NormalModeClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	NormalModeClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.setEffectType(EffectType.NORMAL);
	}

};
