/*
 * Routes a tap on any settings list row to that row's SettingItem.performAction; the list must
 * hold SettingItem objects for the casts to succeed.
 */
package com.draratro.motionshot.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ResolutionItemClickListener implements AdapterView.OnItemClickListener
{
	ResolutionItemClickListener(SettingActivity activity)
	{
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		SettingItem item = (SettingItem) ((ListView) parent).getItemAtPosition(position);
		item.performAction();
	}
}
