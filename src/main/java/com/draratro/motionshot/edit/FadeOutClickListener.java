/*
 * Sets the editor's effect type to FADEOUT on every click of the bound view, through the stored
 * editor.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class FadeOutClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	FadeOutClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.setEffectType(EffectType.FADEOUT);
	}

};
