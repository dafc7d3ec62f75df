/*
 * Bound to the grid's header. Finishing the activity takes the user back to the screen that opened
 * the grid.
 */
package com.draratro.motionshot.gallery;

import android.view.View;

/**
 * The header closes the grid.
 */
final class GridHeaderClickListener implements View.OnClickListener {
    private final ImageGridActivity activity;

    GridHeaderClickListener(final ImageGridActivity imageGridActivity) {
        activity = imageGridActivity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
