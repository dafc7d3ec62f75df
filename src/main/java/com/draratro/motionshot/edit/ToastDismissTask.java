/*
 * Runs one second after a successful save, cancels the kept toast if any, then calls getStateMap
 * as an already-saved click does.
 */
package com.draratro.motionshot.edit;

final class ToastDismissTask implements Runnable {

    private SaveResultHandler saveHandler;

    ToastDismissTask(SaveResultHandler saveHandler) {
        this.saveHandler = saveHandler;
    }

    @Override
    public final void run() {
        if (this.saveHandler.toast != null) {
            this.saveHandler.toast.cancel();
        }
        this.saveHandler.clickListener.activity.getStateMap();
    }
}
