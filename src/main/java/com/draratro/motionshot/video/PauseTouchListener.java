/*
 * Handles a pause control. A press seeks the decoder view to the target and sets analyzing. A lift
 * or cancel pauses and posts ResumePreviewTask, which returns to preview 500 ms later.
 */
package com.draratro.motionshot.video;

import android.view.MotionEvent;
import android.view.View;

final class PauseTouchListener
  implements View.OnTouchListener
{
  VideoImportActivity activity;

  PauseTouchListener(VideoImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      this.activity.decoderView.seekTo(this.activity.targetMillis);
      this.activity.decoderView.nextFrame();
      this.activity.analyzing = true;
    } else {
      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        this.activity.analyzing = true;
      } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        this.activity.setImportState(ActivityMode.Pause);
        this.activity.uiHandler.postDelayed(new ResumePreviewTask(this), 500L);
      }
    }
    // Each event is consumed, so Android keeps sending the rest of the gesture to this listener.
    return true;
  }
}
