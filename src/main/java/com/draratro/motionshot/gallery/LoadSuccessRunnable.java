/*
 * Posted by GifLoadThread after a GIF or bitmap decode succeeds. It runs on the GifView's handler
 * thread and hides the page's progress spinner.
 */
package com.draratro.motionshot.gallery;

final class LoadSuccessRunnable implements Runnable {

    private final GifLoadStatus status;

    LoadSuccessRunnable(final GifLoadThread gifLoadThread, final GifLoadStatus status) {
        this.status = status;
    }

    @Override
    public final void run() {
        if (status != null) {
            status.hideProgress();
        }
    }
}
