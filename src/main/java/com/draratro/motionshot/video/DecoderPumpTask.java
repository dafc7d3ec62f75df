package com.draratro.motionshot.video;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One decode step: feed one sample, then take one output buffer. It re-posts itself only for the
 * codec's non-frame results; after a frame, the listener must request the next pump.
 */
final class DecoderPumpTask
  implements Runnable
{
  private VideoDecoder owner;

  DecoderPumpTask(VideoDecoder owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    synchronized (this.owner)
    {
      ByteBuffer[] inputBuffers = this.owner.codec.getInputBuffers();
      MediaCodec.BufferInfo bufinfo = new MediaCodec.BufferInfo();
      // Each dequeue waits up to 100 ms (100000 µs).
      // Once the end of stream is queued, later pumps only drain the output.
      int inputBufIndex = this.owner.inputEnded ? -1 : this.owner.codec.dequeueInputBuffer(100000L);
      if (inputBufIndex >= 0) {
        ByteBuffer dstBuf = inputBuffers[inputBufIndex];
        int sampleSize = this.owner.extractor.readSampleData(dstBuf, 0);
        long presentationTimeUs = this.owner.extractor.getSampleTime();
        if (sampleSize < 0)
        {
          // No more samples: signal end of stream
          this.owner.codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
          this.owner.inputEnded = true;
        }
        else {
          // After a seek this gap can be negative or very large.
          this.owner.frameDelay = (presentationTimeUs - this.owner.lastSampleTime);
          this.owner.lastSampleTime = presentationTimeUs;
          this.owner.codec.queueInputBuffer(inputBufIndex, 0, sampleSize, this.owner.lastSampleTime, 0);
          this.owner.extractor.advance();
        }
      }
      int res = this.owner.codec.dequeueOutputBuffer(bufinfo, 100000L);
      if (res >= 0) {
        // true renders the buffer to the configured surface before the listener is told.
        this.owner.codec.releaseOutputBuffer(res, true);

        if (this.owner.listener != null)
          if ((bufinfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            this.owner.stop();
            this.owner.listener.onEndOfStream();
          }
          else
          {
            // Reports the last input sample time, which may run ahead of the frame just output.
            this.owner.listener.onFrameAvailable(this.owner.lastSampleTime);
          }
      }
      else
      {
        switch (res)
        {
        // The 20 ms sleep holds the lock and blocks the handler thread.
        case MediaCodec.INFO_TRY_AGAIN_LATER:
          try {
            Thread.sleep(20L); } catch (InterruptedException e) {
          }
          this.owner.pumpNow();
          break;
        // When the output format changed, the new format is stored so width and height match the
        // decoded output.
        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
          this.owner.pumpNow();
          break;
        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
          this.owner.format = this.owner.codec.getOutputFormat();
          this.owner.pumpNow();
          break;
        default:
          break;
        }
      }
    }
  }
}
