/*
 * Any button of the reset dialog calls VideoImportActivity.confirmReset for the bound activity;
 * which button was pressed is ignored.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;

final class ResetClickListener
  implements DialogInterface.OnClickListener
{
  private VideoImportActivity activity;

  ResetClickListener(VideoImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    VideoImportActivity.confirmReset(this.activity);
  }
}
