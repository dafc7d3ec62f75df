/*
 * Repeats while a hold lasts: each tick sets the hold start a little before the target, posts a
 * HoldSeekTask to seek there, and reschedules itself until seekEnabled is cleared.
 */
package com.draratro.motionshot.video;

final class HoldTickTask
  implements Runnable
{
  final HoldTouchListener touchListener;

  HoldTickTask(HoldTouchListener touchListener)
  {
    this.touchListener = touchListener;
  }

  @Override
  public final void run()
  {
    // Steps back while the button is held, re-posting itself every 300 ms
    if (this.touchListener.activity.seekEnabled) {
      // Example: a targetMillis of 5000 gives a holdStart of 4800.
      this.touchListener.holdStart = (this.touchListener.activity.targetMillis - 200L);
      this.touchListener.activity.uiHandler.postDelayed(new HoldSeekTask(this), 0L);
      this.touchListener.activity.uiHandler.postDelayed(this, 300L);
      this.touchListener.activity.decoderView.nextFrame();
    }
  }
}
