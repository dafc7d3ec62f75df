/*
 * Clicking first resets the editor to MAIN mode and then passes the editor to
 * SettingActivity.startSettings.
 */
package com.draratro.motionshot.edit;

import android.view.View;

import com.draratro.motionshot.setting.SettingActivity;

final class SettingClickListener implements View.OnClickListener {

	private BaseEditActivity editor;
	
	SettingClickListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}

	@Override
	public final void onClick (final View aView)
	{
		editor.setState(EditMode.MAIN);
		
		SettingActivity.startSettings(editor);
	}

};
