package com.draratro.motionshot.video;

import android.view.MotionEvent;
import android.view.View;

/**
 * A press seeks to the target and flags analyzing. A lift pauses, then resumes preview after 500
 * ms.
 */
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
    // Action 0 is down, 2 is move, 1 is up and 3 is cancel.
    if (event.getAction() == 0) {
      VideoImportActivity localActivity = this.activity;
      this.activity.decoderView.seekTo(this.activity.targetMillis);
      this.activity.decoderView.nextFrame();
      this.activity.analyzing = true;
    } else {
      if (event.getAction() == 2) {
        this.activity.analyzing = true;
      } else if (event.getAction() == 1 || event.getAction() == 3) {
        VideoImportActivity localActivity1 = this.activity;
        this.activity.setImportState(ActivityMode.Pause);
        this.activity.uiHandler.postDelayed(new ResumePreviewTask(this), 500L);
      }
    }
    return true;
  }
}
