/*
 * Wraps a MediaExtractor and a MediaCodec to decode the first video track of a URI. prepare opens
 * the source and creates the decoder. start rebuilds both, configures and seeks, then pumps
 * through DecoderPumpTask on a Handler, and the pump reports frames to the DecoderListener. stop
 * cancels pumping and stops the codec, and release frees both objects. Most methods lock the
 * instance, the same monitor the pump task holds.
 */
package com.draratro.motionshot.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.security.InvalidParameterException;

public final class VideoDecoder
{
  MediaCodec codec = null;
  MediaExtractor extractor = null;
  private Uri source = null;
  MediaFormat format = null;
  private long duration = 0L;
  DecoderListener listener = null;

  /**
   * The pump sets this to the difference between the last two sample times; getFrameInterval
   * filters it.
   */
  long frameDelay = 33L;
  private Handler handler = null;
  private long seekTime = 0L;
  long lastSampleTime = 0L;
  /**
   * Set once the end-of-stream input is queued; start clears it.
   */
  boolean inputEnded = false;
  /**
   * A single shared instance, so removeCallbacks can cancel a pending post before the task is
   * posted again.
   */
  private Runnable pumpTask = new DecoderPumpTask(this);
  private Context context;

  public VideoDecoder(Context context)
  {
    this.context = context;
  }

  public final synchronized void stop() {
    // Does nothing with no codec or extractor. Clearing handler makes pumpNow and postPumpDelayed
    // stop posting.
    if ((this.codec != null) && (this.extractor != null)) {
      if (this.handler != null) {
        this.handler.removeCallbacks(this.pumpTask);
        this.handler = null;
      }
      this.codec.stop();
    }
  }

  public final synchronized void seekTo(long time)
  {
    if ((this.codec == null) || (this.extractor == null)) {
      throw new IllegalStateException();
    }
    this.seekTime = time;
    // Mode 0 is MediaExtractor.SEEK_TO_PREVIOUS_SYNC. The time is kept so start can apply it
    // again.
    this.extractor.seekTo(time, 0);
  }

  /**
   * Throws unless prepared, also when preparing again fails. It always releases and re-prepares from the stored source, so a
   * stopped codec can be configured again, and the stored seek position is reapplied.
   */
  public final synchronized void start(Surface surface)
  {
    if ((this.codec == null) || (this.extractor == null)) {
      throw new IllegalStateException();
    }

    // Releasing first lets prepare's already-used check pass, so start also works after stop.
    release();

    if (!prepare(this.source, this.listener)) {
      throw new IllegalStateException();
    }

    this.codec.configure(this.format, surface, null, 0);
    this.extractor.seekTo(this.seekTime, 0);

    if (surface != null) {
      // 1 is MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT.
      this.codec.setVideoScalingMode(1);
    }

    this.codec.start();
    this.inputEnded = false;

    if (this.handler != null) {
      this.handler.removeCallbacks(this.pumpTask);
      this.handler = null;
    }
    // The new Handler binds to the calling thread's Looper, so pumping runs on the thread that
    // called start.
    this.handler = new Handler();
    pumpNow();
  }

  public final synchronized boolean prepare(Uri source, DecoderListener listener)
  {
    boolean result = false;

    // A null source or an existing codec throws. A failed setDataSource returns false and keeps
    // the new extractor.
    if (source == null) {
      throw new InvalidParameterException("mediaSource is null");
    }
    if (this.codec != null) {
      throw new InvalidParameterException("Codec already used.");
    }

    this.source = source;

    this.extractor = new MediaExtractor();
    String mime = null;
    try {
      this.extractor.setDataSource(this.context, this.source, null);
    }
    catch (Throwable e) {
      return result;
    }

    int count = this.extractor.getTrackCount();

    // Decode the first video track
    for (int i = 0; i < count; i++) {
      this.format = this.extractor.getTrackFormat(i);
      mime = this.format.getString("mime");

      // duration is overwritten for each track visited, so it ends with the selected track's
      // value.
      this.duration = this.format.getLong("durationUs");

      if (mime.startsWith("video/")) {
        this.extractor.selectTrack(i);
        // If creating the decoder fails, codec stays null and prepare returns false.
        try {
          this.codec = MediaCodec.createDecoderByType(mime);
        }
        catch (IOException e)
        {
        }
        break;
      }
    }

    if (this.codec != null) {
      this.listener = listener;
      result = true;
    }

    return result;
  }

  public final synchronized void release()
  {
    if (this.codec != null) {
      stop();
      this.codec.release();
      this.codec = null;
    }
    if (this.extractor != null) {
      this.extractor.release();
      this.extractor = null;
    }
    this.format = null;
  }

  /**
   * Replaces any pending pump with one delayed by millis; does nothing before start or after stop.
   */
  public final synchronized void postPumpDelayed(long millis)
  {
    if (this.handler != null) {
      this.handler.removeCallbacks(this.pumpTask);
      this.handler.postDelayed(this.pumpTask, millis);
    }
  }

  public final synchronized int getHeight()
  {
    if (this.format == null) {
      throw new IllegalStateException();
    }

    // The pump replaces the stored format with the output format when that format changes.
    return this.format.getInteger("height");
  }

  public final synchronized int getWidth()
  {
    if (this.format == null) {
      throw new IllegalStateException();
    }

    return this.format.getInteger("width");
  }

  public final synchronized long getDuration()
  {
    if (this.format == null) {
      throw new IllegalStateException();
    }

    return this.duration;
  }

  public final synchronized void pumpNow()
  {
    if (this.handler != null) {
      this.handler.removeCallbacks(this.pumpTask);
      this.handler.post(this.pumpTask);
    }
  }

  /**
   * Releases the codec and extractor if the object is collected without a call to release.
   */
  @Override
  protected final void finalize()
    throws Throwable
  {
    super.finalize();
    release();
  }

  public final long getFrameInterval() {
    // Accepts only values from 1 to 299: 40 stays 40, while 0, a negative value or 300 gives 33.
    if ((this.frameDelay > 0L) && (this.frameDelay < 300L)) {
      return this.frameDelay;
    }

    return 33L;
  }
}
