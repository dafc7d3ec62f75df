/*
 * Releases the activity's unlockManager, reached through the handler, then clears it with
 * EditActivity.clearUnlockManager; when it is already null the run does nothing.
 */
package com.draratro.motionshot.edit;

/**
 * アンロック処理の後片付けを行う
 */
final class FinishRunnable implements Runnable {
    private UnlockResultHandler handler;

    FinishRunnable(UnlockResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (handler.activity.unlockManager != null) {
            handler.activity.unlockManager.release();
            EditActivity.clearUnlockManager(handler.activity, null);
        }
    }
}
