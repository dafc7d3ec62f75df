/*
 * Runs 500 ms after a hold ends. It returns to preview, clears seekEnabled so HoldTickTask stops
 * rescheduling, and requests a frame.
 */
package com.draratro.motionshot.video;

final class ReleaseTask
  implements Runnable
{
  private HoldTouchListener owner;

  ReleaseTask(HoldTouchListener owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.activity.setImportState(ActivityMode.Preview);
    this.owner.activity.seekEnabled = false;
    this.owner.activity.decoderView.nextFrame();
  }
}
