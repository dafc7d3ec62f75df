/*
 * Sets the editor's effect type to FADEIN on every click of the bound view, through the stored
 * editor.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class FadeInClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	FadeInClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.setEffectType(EffectType.FADEIN);
	}

};
