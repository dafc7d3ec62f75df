/*
 * Feeds each camera preview frame to a PreviewAnalyzer and draws a trail of earlier extracted
 * frames onto a TextureView overlay. The analyzer reports extracted objects through
 * PreviewAnalyzeListener, which starts worker threads that call drawFrames. activeWorkers is
 * shared between the listener, which increments it, and the workers, which decrement it. Drawing
 * and clearing are synchronized so they never share a locked canvas.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.TextureView;

import com.draratro.motionshot.engine.PreviewAnalyzer;

import java.util.ArrayList;

public final class PreviewFrameProcessor implements Camera.PreviewCallback {
    /**
     * Worker budget is half the available cores when there are more than two, else 1; 8 cores give
     * 4, and 3 cores give 1.
     */
    static final int threadLimit = Runtime.getRuntime().availableProcessors() > 2 ? Runtime.getRuntime().availableProcessors() / 2 : 1;
    Thread worker;
    TextureView textureView;
    PreviewAnalyzer analyzer = null;
    /**
     * Volatile so that the analyzer's callback and the worker threads see each other's updates to
     * the count.
     */
    volatile int activeWorkers = 0;

    public PreviewFrameProcessor(TextureView textureView, Camera.Size size) {
        this.analyzer = new PreviewAnalyzer(size.width, size.height);
        this.textureView = textureView;
        new Rect(0, 0, textureView.getWidth(), textureView.getHeight());
        // The listener holds this processor, so its callbacks reach the overlay and the worker
        // count.
        this.analyzer.setListener(new PreviewAnalyzeListener(this));
    }

    /**
     * Synchronized with clearOverlay, so only one thread at a time locks and posts the texture
     * canvas.
     */
    final synchronized void drawFrames(ArrayList bitmaps) {
        if (this.textureView != null) {
            Canvas canvas = this.textureView.lockCanvas();
            if (canvas != null) {
                // The previous overlay is wiped before the trail is redrawn.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint paint = new Paint();
                // Draw earlier frames of the 18-slot ring buffer, older ones more transparent
                for (int i = 3; i < 15; i += 3) {
                    // Offsets wrap around the 18 slots: current index 2 minus 3 gives -1, which
                    // becomes slot 17. The offsets 3, 6, 9 and 12 draw four frames.
                    int currentIndex = this.analyzer.getCurrentIndex() - i;
                    if (currentIndex < 0) {
                        currentIndex += 18;
                    }
                    // Alpha falls with age: offsets 3, 6, 9 and 12 give 204, 153, 102 and 51.
                    paint.setAlpha(((15 - i) * 255) / 15);
                    Bitmap bitmap = null;
                    try {
                        // Slots beyond the list's current size are skipped, as is a list that
                        // shrinks between the size check and the get.
                        if (currentIndex < bitmaps.size()) {
                            bitmap = (Bitmap) bitmaps.get(currentIndex);
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                            // Each frame is stretched to the full texture view size; draw failures
                            // such as a recycled bitmap are skipped.
                            canvas.drawBitmap(bitmap, null, new Rect(0, 0, this.textureView.getWidth(), this.textureView.getHeight()), paint);
                        } catch (RuntimeException e) {
                        }
                    }
                }
                this.textureView.unlockCanvasAndPost(canvas);
            }
        }
    }

    final synchronized void clearOverlay() {
        if (this.textureView != null) {
            Canvas canvas = this.textureView.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.textureView.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * The analyzer is released first, and then the overlay is cleared so no stale trail remains.
     */
    public final void release() {
        if (this.analyzer != null) {
            this.analyzer.release();
        }
        clearOverlay();
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        this.analyzer.addFrame(data);
    }
}
