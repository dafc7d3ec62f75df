/*
 * Starts GuideActivity only while guideOpened is false, then sets it, so repeat taps start no
 * further guides until SettingActivity.onResume clears the flag.
 */
package com.draratro.motionshot.setting;

import android.content.Intent;
import android.view.View;

final class GuideClickListener implements View.OnClickListener
{
	private SettingActivity activity;
	
	GuideClickListener(SettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		if(false == activity.guideOpened)
	    {
	    	Intent intent = new Intent(activity, GuideActivity.class);
	    	intent.setAction(Intent.ACTION_VIEW);
	    	activity.startActivity(intent);
	    	activity.guideOpened = true;
	    }
	}
}
