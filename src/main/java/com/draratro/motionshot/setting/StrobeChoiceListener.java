/*
 * Records the row tapped in the strobe dialog: row 0, on, sets strobeOn true and any other row
 * sets it false; nothing is saved until OK.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;

final class StrobeChoiceListener implements DialogInterface.OnClickListener
{
	private StrobeClickListener parentListener;
	
	StrobeChoiceListener(StrobeClickListener parentListener)
	{
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		parentListener.strobeOn = (which == 0) ? true : false;
	}
}
