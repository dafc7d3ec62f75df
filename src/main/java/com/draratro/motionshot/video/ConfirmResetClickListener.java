/*
 * Handles a click on any button of the dialog by calling VideoImportActivity.confirmReset; the
 * button index is ignored.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;

final class ConfirmResetClickListener
  implements DialogInterface.OnClickListener
{
  private VideoImportActivity activity;

  ConfirmResetClickListener(VideoImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    VideoImportActivity.confirmReset(this.activity);
  }
}
