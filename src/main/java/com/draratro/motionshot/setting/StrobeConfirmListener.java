/*
 * On OK, writes the pending strobeOn value to preview_strobe with a synchronous commit, then
 * refreshes the strobe row's subtitle and the list.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppPrefs;

final class StrobeConfirmListener implements DialogInterface.OnClickListener
{
	private StrobeClickListener parentListener;
	
	StrobeConfirmListener(StrobeClickListener parentListener)
	{
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences sharedPreferences = AppPrefs.getSettingsPrefs(parentListener.activity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("preview_strobe", parentListener.strobeOn);
		// commit finishes the write before previewStrobeLabel reads the preference back.
		editor.commit();
		
		parentListener.activity.strobeItem.setSubtitle(parentListener.activity.previewStrobeLabel());
		parentListener.activity.adapter.notifyDataSetChanged();
	}
}
