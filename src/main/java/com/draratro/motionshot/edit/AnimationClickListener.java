/*
 * Sets the editor's effect type to ANIMATION each time the bound view is clicked, using the editor
 * given at construction.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class AnimationClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	AnimationClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.setEffectType(EffectType.ANIMATION);		
	}

};
