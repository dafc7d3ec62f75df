/*
 * Treats a cancel of the reset dialog like a confirm and calls VideoImportActivity.confirmReset on
 * the bound activity.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;

final class ResetCancelListener
  implements DialogInterface.OnCancelListener
{
  private VideoImportActivity activity;

  ResetCancelListener(VideoImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    VideoImportActivity.confirmReset(this.activity);
  }
}
