/*
 * Receives whether the animation unlock is owned.
 */
package com.draratro.motionshot.unlock;

public interface UnlockCallback {
    /**
     * @param unlocked true when the animation unlock is owned
     */
    void onResult(boolean unlocked);
}
