/*
 * Opens the video URI in the sports decoder view with the importer when the task is run.
 */
package com.draratro.motionshot.video;

final class SportsStartTask
  implements Runnable
{
  private SportsImportActivity activity;

  SportsStartTask(SportsImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.decoderView.open(this.activity, this.activity.videoUri, this.activity.importer);
  }
}
