/*
 * Posted by HoldTickTask; while seeking stays enabled, it moves the decoder view to the shared
 * hold start and requests the next frame.
 */
package com.draratro.motionshot.video;

final class HoldSeekTask
  implements Runnable
{
  private HoldTickTask tick;

  HoldSeekTask(HoldTickTask tick)
  {
    this.tick = tick;
  }

  @Override
  public final void run()
  {
    if (this.tick.touchListener.activity.seekEnabled) {
      this.tick.touchListener.activity.decoderView.seekTo(this.tick.touchListener.holdStart);
      this.tick.touchListener.activity.decoderView.nextFrame();
    }
  }
}
