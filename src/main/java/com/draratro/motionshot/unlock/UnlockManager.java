/*
 * Checks ownership of the unlock package. start posts the check to the Handler, and run asks
 * PackageManager whether that package is installed, then reports the answer. release removes a
 * pending check and drops the callback, so nothing is reported after it.
 */
package com.draratro.motionshot.unlock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

/**
 * Asks whether the animation unlock is owned. The unlock is sold in the store as its own package;
 * it is owned when the store has installed that package on this device. The answer comes through
 * the callback on the calling thread.
 */
public class UnlockManager implements Runnable {
    static final String UNLOCK_PACKAGE = "com.draratro.motionshot.unlock.animation";

    private final Context context;
    private UnlockCallback callback;
    /**
     * The Handler takes the Looper of the thread that builds the manager, so that thread must have
     * one.
     */
    private final Handler handler = new Handler();

    public UnlockManager(Context context, UnlockCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        // Posting defers the check, so the callback never runs inside start.
        handler.post(this);
    }

    public void release() {
        handler.removeCallbacks(this);
        callback = null;
    }

    @Override
    public void run() {
        // Covers a run already dequeued when release cleared the callback.
        if (callback == null) {
            return;
        }
        boolean owned;
        try {
            // The package info itself is unused: finding the package means owned, and
            // NameNotFoundException means not owned.
            context.getPackageManager().getPackageInfo(UNLOCK_PACKAGE, 0);
            owned = true;
        } catch (PackageManager.NameNotFoundException e) {
            owned = false;
        }
        callback.onResult(owned);
    }
}
