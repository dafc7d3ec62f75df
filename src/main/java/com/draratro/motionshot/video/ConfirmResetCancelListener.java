/*
 * Routes a cancel of the dialog, such as a back press or an outside tap, to
 * VideoImportActivity.confirmReset for the bound activity.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;

final class ConfirmResetCancelListener
  implements DialogInterface.OnCancelListener
{
  private VideoImportActivity activity;

  ConfirmResetCancelListener(VideoImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    VideoImportActivity.confirmReset(this.activity);
  }
}
