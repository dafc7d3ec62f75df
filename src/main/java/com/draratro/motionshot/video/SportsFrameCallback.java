/*
 * Turns decoder events into a recorded sports clip. When the decoder is ready, it starts playback,
 * seeks to a positive target and marks the screen Ready. In Recording, frames at or after the
 * target are saved as raw pixels under numbered names until the import duration has passed.
 * Analysis then starts if enough frames were saved; otherwise the screen resets.
 */
package com.draratro.motionshot.video;

import android.graphics.Bitmap;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageUtils;

import java.nio.ByteBuffer;

final class SportsFrameCallback
  implements FrameSink
{
  private SportsImportActivity activity;

  SportsFrameCallback(SportsImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onDecoderReady()
  {
    // A target of zero or less starts playback with no seek.
    if (this.activity.targetMillis > 0L) {
      this.activity.decoderView.start();
      this.activity.decoderView.seekTo(this.activity.targetMillis);
    }
    else {
      this.activity.decoderView.start();
    }
    this.activity.sourceDurationMs = this.activity.decoderView.getDuration();
    this.activity.setImportState(ImportState.Ready);
  }

  @Override
  public final void onFrameDecoded(Bitmap bitmap, long time)
  {
    this.activity.currentTime = time;

    // Frames before the start target are skipped
    if (this.activity.targetMillis > time) {
      this.activity.decoderView.nextFrame();
      return;
    }

    // Only Recording acts on a frame. In other states no further frame is requested.
    switch (this.activity.importState) {
    case Recording:
      if (this.activity.frameCount == 0) {
        // The first saved frame must fall less than 500 ms after the target. With a target of
        // 2000, frames from 2000 to 2499 are accepted; a later frame is skipped.
        if ((time - this.activity.targetMillis >= 500L) || (time < this.activity.targetMillis)) {
          this.activity.decoderView.nextFrame();
          return;
        }
        StorageUtils.createTimestampDir(this.activity);
      }
      if (bitmap == null) {
        this.activity.decoderView.nextFrame();
        return;
      }
      this.activity.frameWidth = bitmap.getWidth();
      this.activity.frameHeight = bitmap.getHeight();
      // The size is height times the row stride, so row padding is included: 480 rows of 2560
      // bytes need 1228800 bytes.
      ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
      bitmap.copyPixelsToBuffer(buffer);
      this.activity.imageSaver.save(this.activity, buffer.array(), "sclip.input.file." + this.activity.frameCount);
      this.activity.frameCount = (this.activity.frameCount + 1);
      // Recording stops on the first frame past target plus duration. With 1000 + 3000, that is
      // the first frame after 4000.
      if (this.activity.targetMillis + this.activity.importDuration < this.activity.currentTime) {
        this.activity.touchEnabled = false;
        if (!SportsImportActivity.hasEnoughFrames(this.activity)) {
          this.activity.resetToReady();
        }
        else {
          this.activity.decoderView.stop();
          this.activity.recordDuration = (this.activity.currentTime - this.activity.targetMillis);
          SportsImportActivity.startAnalyze(this.activity, this.activity.frameWidth, this.activity.frameHeight, this.activity.recordDuration);
        }
      } else {
        this.activity.recordController.updateProgress(time);
        this.activity.decoderView.nextFrame();
      }break;
    }
  }

  @Override
  public final void onResumePlayback()
  {
    switch (this.activity.importState) {
    case Unknown:
      this.activity.decoderView.restartAt(this.activity.targetMillis);
      this.activity.decoderView.nextFrame();
      break;
    // When playback ends during recording, the frames saved so far are analyzed if there are
    // enough; otherwise the screen resets and the decoder restarts at the target.
    case Recording:
      if (SportsImportActivity.hasEnoughFrames(this.activity)) {
        this.activity.decoderView.stop();
        this.activity.recordDuration = (this.activity.currentTime - this.activity.targetMillis);
        SportsImportActivity.startAnalyze(this.activity, this.activity.frameWidth, this.activity.frameHeight, this.activity.recordDuration);
      }
      else {
        this.activity.resetToReady();
        this.activity.decoderView.restartAt(this.activity.targetMillis);
      }
      break;
    }
  }

  @Override
  public final void showErrorDialog()
  {
    AppUtils.createIoErrorDialog(this.activity).show();
  }
}
