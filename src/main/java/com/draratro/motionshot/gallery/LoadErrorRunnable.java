/*
 * Posted by GifLoadThread when neither decode succeeds. It runs on the GifView's handler thread
 * and switches the page to its error view.
 */
package com.draratro.motionshot.gallery;

final class LoadErrorRunnable implements Runnable {

    private final GifLoadStatus status;

    LoadErrorRunnable(final GifLoadThread gifLoadThread, final GifLoadStatus status) {
        this.status = status;
    }

    @Override
    public final void run() {
        if (status != null) {
            status.showError();
        }
    }
}
