/*
 * Receives extraction events from the preview analyzer. It starts a worker thread to redraw the
 * overlay for each extracted object, within a thread budget, and clears the overlay when
 * extraction resets.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;

import com.draratro.motionshot.engine.PreviewAnalyzer;

final class PreviewAnalyzeListener implements PreviewAnalyzer.OnPreviewAnalyzeListener {
    PreviewFrameProcessor processor;

    PreviewAnalyzeListener(PreviewFrameProcessor previewFrameProcessor) {
        this.processor = previewFrameProcessor;
    }

    @Override
    public final void OnExtractedObject(Bitmap bitmap) {
        // Because the check uses <=, up to threadLimit + 1 workers can run; with threadLimit 4, a
        // new thread starts while the count is 0 to 4. Objects that arrive above the limit are
        // dropped without drawing.
        if (this.processor.activeWorkers <= PreviewFrameProcessor.threadLimit) {
            // worker keeps a reference to the most recently started thread only.
            this.processor.worker = new Thread(new ExtractFrameTask(this, bitmap));
            this.processor.activeWorkers++;
            this.processor.worker.start();
        }
    }

    @Override
    public final void OnResetExtraction() {
        // A reset wipes the trail overlay so that old frames stop showing.
        if (this.processor.textureView != null) {
            this.processor.clearOverlay();
        }
    }
}
