/*
 * Opens the activity's video URI in the decoder view with its importer at the point where the task
 * is run.
 */
package com.draratro.motionshot.video;

final class ProcessTask
  implements Runnable
{
  private VideoImportActivity activity;

  ProcessTask(VideoImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.decoderView.open(this.activity, this.activity.videoUri, this.activity.importer);
  }
}
