/*
 * Receives each rendered frame's sample time in microseconds and the end-of-stream signal.
 */
package com.draratro.motionshot.video;

public abstract interface DecoderListener
{
  public abstract void onFrameAvailable(long timeUs);

  public abstract void onEndOfStream();
}
