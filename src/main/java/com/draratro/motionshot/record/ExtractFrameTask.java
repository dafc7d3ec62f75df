/*
 * Body of the worker thread that is started for each extracted object. While the bitmap is still
 * usable, it redraws the preview overlay from the analyzer's bitmap list.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;

import java.util.ArrayList;

final class ExtractFrameTask implements Runnable {
    private final Bitmap bitmap;
    private PreviewAnalyzeListener listener;

    ExtractFrameTask(PreviewAnalyzeListener previewAnalyzeListener, Bitmap bitmap) {
        this.listener = previewAnalyzeListener;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            ArrayList bitmapList = this.listener.processor.analyzer.getBitmapList();
            this.listener.processor.drawFrames(bitmapList);
        }
        // The worker count is decremented even when the bitmap was null or recycled, which frees
        // the slot that PreviewAnalyzeListener counted when starting this thread.
        this.listener.processor.activeWorkers--;
    }
}
