package com.draratro.motionshot.video;

import android.content.DialogInterface;

import com.draratro.motionshot.Util.AppPrefs;

final class SportsOkListener
  implements DialogInterface.OnClickListener
{
  private SportsImportActivity activity;

  SportsOkListener(SportsImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Stores false through AppPrefs.setFirstLaunchDone before scheduling the analysis.
    AppPrefs.setFirstLaunchDone(this.activity, false);
    this.activity.scheduleAnalysis();
  }
}
