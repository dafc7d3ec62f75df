/*
 * Closes the sports import activity when any dialog button is clicked.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;

final class SportsFinishListener
  implements DialogInterface.OnClickListener
{
  private SportsImportActivity activity;

  SportsFinishListener(SportsImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
