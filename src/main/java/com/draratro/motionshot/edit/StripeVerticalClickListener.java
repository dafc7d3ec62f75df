/*
 * Sets the editor's effect type to STRIPE_V each time the bound view is clicked, using the editor
 * given at construction.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class StripeVerticalClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	StripeVerticalClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.setEffectType(EffectType.STRIPE_V);
	}

};
