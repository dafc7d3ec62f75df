/*
 * Rebuilds the grid after a deletion. It reloads the paths, then sets a fresh adapter that reads
 * the new list.
 */
package com.draratro.motionshot.gallery;

import android.widget.GridView;

import com.draratro.motionshot.Util.AppUtils;

/**
 * Lists the saved images again after one was deleted in the pager.
 */
final class GridReloadRunnable implements Runnable {
    private final ImageGridActivity activity;

    GridReloadRunnable(final ImageGridActivity imageGridActivity) {
        activity = imageGridActivity;
    }

    @Override
    public final void run() {
        // The list is fetched before the adapter is built, because the adapter is made from the
        // activity's imagePaths.
        activity.imagePaths = AppUtils.listImagePaths(activity, true);
        ((GridView) activity.listView).setAdapter(new ImageGridAdapter(activity));
    }
}
