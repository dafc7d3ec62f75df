/*
 * Runs 1500 ms after focus lock and fades out the focus notification, using the animation the
 * activity builds for that view.
 */
package com.draratro.motionshot.record;

import android.view.animation.AlphaAnimation;

final class StartFadeTask implements Runnable {
    private CameraStateListener listener;

    StartFadeTask(CameraStateListener cameraStateListener) {
        this.listener = cameraStateListener;
    }

    @Override
    public final void run() {
        AlphaAnimation animation = this.listener.activity.createFadeOutAnimation(this.listener.activity.focusNotification);
        this.listener.activity.focusNotification.startAnimation(animation);
    }
}
