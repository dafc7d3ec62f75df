/*
 * Routes the action bar's back button to onBackPressed, so both take the same path.
 */
package com.draratro.motionshot.video;

import android.view.View;

/**
 * The back button of the action bar acts as the Back key.
 */
final class BackClickListener implements View.OnClickListener {
    private final VideoImportActivity activity;

    BackClickListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }
}
