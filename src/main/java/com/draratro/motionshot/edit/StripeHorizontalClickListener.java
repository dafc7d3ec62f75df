/*
 * Sets the editor's effect type to STRIPE_H each time the bound view is clicked, using the editor
 * given at construction.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class StripeHorizontalClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	StripeHorizontalClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.setEffectType(EffectType.STRIPE_H);
	}

};
