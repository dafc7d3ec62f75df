/*
 * Posted by DecoderView.onEndOfStream so that the sink's onResumePlayback runs on the UI thread.
 */
package com.draratro.motionshot.video;

/**
 * Tells the decoder view's sink on the UI thread that the stream has ended.
 */
final class ResumePlaybackTask
  implements Runnable
{
  private DecoderView decoderView;

  ResumePlaybackTask(DecoderView decoderView)
  {
    this.decoderView = decoderView;
  }

  @Override
  public final void run()
  {
    // No stopped check here: onEndOfStream sets stopped before posting, so such a check would
    // always drop it.
    if (this.decoderView.frameSink != null) {
      this.decoderView.frameSink.onResumePlayback();
    }
  }
}
