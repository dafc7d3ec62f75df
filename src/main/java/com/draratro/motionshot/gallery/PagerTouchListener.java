/*
 * Tells a tap from a swipe by comparing the down and up points. A stationary touch toggles the
 * action bar. Returning false leaves every event to the pager.
 */
package com.draratro.motionshot.gallery;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A tap on the page shows or hides the action bar. Touches are never consumed, so paging still
 * works.
 */
final class PagerTouchListener implements View.OnTouchListener {
    private final ImagePagerActivity activity;
    /**
     * Where the current touch began; only ACTION_DOWN sets them.
     */
    private float downX, downY;

    PagerTouchListener(final ImagePagerActivity imagePagerActivity) {
        activity = imagePagerActivity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            final int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            // Both axes must move less than the slop. With slop 24, a 10-pixel drift toggles the
            // bar, while a 30-pixel swipe does not.
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                activity.actionBar.setVisibility(
                        activity.actionBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        }
        return false;
    }
}
