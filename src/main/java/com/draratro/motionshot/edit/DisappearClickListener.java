/*
 * Sets the editor's effect type to DISAPPEAR each time the bound view is clicked, using the editor
 * given at construction.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class DisappearClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	DisappearClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.setEffectType(EffectType.DISAPPEAR);		
	}

};
