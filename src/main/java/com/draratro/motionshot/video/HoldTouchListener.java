/*
 * Drives a press-and-hold control on the video import screen. A press pauses, begins a hold,
 * enables seeking and starts the HoldTickTask loop 300 ms later, and lift or cancel schedules
 * ReleaseTask. holdStart is shared with the tick and seek tasks.
 */
package com.draratro.motionshot.video;

import android.view.MotionEvent;
import android.view.View;

final class HoldTouchListener
  implements View.OnTouchListener
{
  long holdStart;
  VideoImportActivity activity;

  HoldTouchListener(VideoImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    // A target at or before zero has nothing to step back to, so seeking is switched off and
    // preview resumes.
    if (this.activity.targetMillis <= 0L) {
      this.activity.seekEnabled = false;
      this.activity.setImportState(ActivityMode.Preview);
    }
    else {
      // A target below 1100 ms is pinned to zero, so 800 ms becomes 0; the event is still
      // processed below.
      if (this.activity.targetMillis < 1100L) {
        this.activity.seekEnabled = false;
        VideoImportActivity.updateTargetMillis(this.activity, 0L);
        this.activity.decoderView.nextFrame();
      }
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        VideoImportActivity.beginHold(this.activity);
        this.activity.setImportState(ActivityMode.Pause);
        this.activity.decoderView.nextFrame();
        this.activity.seekEnabled = true;
        this.activity.uiHandler.postDelayed(new HoldTickTask(this), 300L);
      } else {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
          // Moves are consumed without changing state.
          return true;
        }

        // On lift or cancel, pause now and return to preview after 500 ms. ReleaseTask also
        // clears seekEnabled, which ends the tick loop.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          this.activity.setImportState(ActivityMode.Pause);
          this.activity.uiHandler.postDelayed(new ReleaseTask(this), 500L);
        }
      }
    }
    return true;
  }
}
