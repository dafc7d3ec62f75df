/*
 * Bound to the pager's header. Finishing the activity returns the user to the screen that opened
 * the pager.
 */
package com.draratro.motionshot.gallery;

import android.view.View;

/**
 * The header closes the pager.
 */
final class PagerHeaderClickListener implements View.OnClickListener {
    private final ImagePagerActivity activity;

    PagerHeaderClickListener(final ImagePagerActivity imagePagerActivity) {
        activity = imagePagerActivity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
