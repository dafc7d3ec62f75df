/*
 * Posted 500 ms after the pause control is released. It sets Preview, clears analyzing and
 * requests the next frame.
 */
package com.draratro.motionshot.video;

final class ResumePreviewTask
  implements Runnable
{
  private PauseTouchListener owner;

  ResumePreviewTask(PauseTouchListener owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.activity.setImportState(ActivityMode.Preview);
    this.owner.activity.analyzing = false;
    this.owner.activity.decoderView.nextFrame();
  }
}
