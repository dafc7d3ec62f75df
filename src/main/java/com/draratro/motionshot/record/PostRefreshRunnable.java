/*
 * Posted so that invalidate runs on the UI thread. It does nothing if the view has no image view
 * yet.
 */
package com.draratro.motionshot.record;

/**
 * Redraws the blended preview on the UI thread.
 */
final class PostRefreshRunnable implements Runnable {
    private final AnalyzeProgressView view;

    PostRefreshRunnable(AnalyzeProgressView analyzeProgressView) {
        this.view = analyzeProgressView;
    }

    @Override
    public final void run() {
        if (this.view.imageView != null) {
            this.view.imageView.invalidate();
        }
    }
}
