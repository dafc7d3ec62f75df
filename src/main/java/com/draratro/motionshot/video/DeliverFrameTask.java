/*
 * Runnable that DecoderView.deliverFrame posts to the UI thread, carrying one frame and its time
 * in milliseconds.
 */
package com.draratro.motionshot.video;

import android.graphics.Bitmap;

/**
 * Hands a decoded frame to the decoder view's sink on the UI thread, unless decoding stopped.
 */
final class DeliverFrameTask
  implements Runnable
{
  private DecoderView decoderView;
  private Bitmap bitmap;
  private long time;

  DeliverFrameTask(DecoderView decoderView, Bitmap bitmap, long time)
  {
    this.decoderView = decoderView;
    this.bitmap = bitmap;
    this.time = time;
  }

  @Override
  public final void run()
  {
    // stopped is read when the task runs, not when it was posted, so frames queued before a stop
    // never reach the sink.
    if (!this.decoderView.stopped && this.decoderView.frameSink != null) {
      this.decoderView.frameSink.onFrameDecoded(this.bitmap, this.time);
    }
  }
}
