/*
 * Switches the import screen to recording. It sets the Recording state, hides the seek view and
 * the edit action bar, and shows the capture button.
 */
package com.draratro.motionshot.video;

import android.view.View;

import com.draratro.motionshot.R;

final class RecordClickListener
  implements View.OnClickListener
{
  private VideoImportActivity activity;

  RecordClickListener(VideoImportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v)
  {
    this.activity.setImportState(ActivityMode.Recording);
    // INVISIBLE keeps the view's layout space.
    this.activity.seekView.setVisibility(View.INVISIBLE);
    this.activity.captureButton.setVisibility(View.VISIBLE);
    this.activity.findViewById(R.id.linearLayoutActionBarEdit).setVisibility(View.INVISIBLE);
  }
}
