/*
 * Copies a bitmap's pixels into the progress view's byte buffer and then applies that buffer as
 * the view's frame. The pixels are first read into an int colour buffer that is shared with the
 * view. Each pixel is then split into four bytes under the view's lock. If either buffer becomes
 * null partway through, the copy stops and no frame is applied.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

final class CopyBitmapPixelsTask implements Runnable {
    private final Bitmap bitmap;
    private AnalyzeProgressView view;

    CopyBitmapPixelsTask(AnalyzeProgressView analyzeProgressView, Bitmap bitmap) {
        this.view = analyzeProgressView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        // The colour buffer is allocated once, sized width times height of the first bitmap, and
        // reused on later runs; if memory runs out, the task returns without applying a frame.
        if (this.view.colorBuffer == null) {
            try {
                this.view.colorBuffer = new int[this.bitmap.getWidth() * this.bitmap.getHeight()];
            } catch (OutOfMemoryError e) {
                return;
            }
        }
        // getPixels fills the buffer with ARGB ints in rows whose stride is the bitmap width.
        this.bitmap.getPixels(this.view.colorBuffer, 0, this.bitmap.getWidth(), 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        // Copy ARGB pixels into the BGRA byte buffer; stop if a buffer is released meanwhile
        int row = 0;
        while (true) {
            boolean aborted = false;
            // The loops run over the view's width and height, so the bitmap and the colour buffer
            // must hold at least that many pixels.
            if (row >= this.view.height) {
                break;
            }
            for (int col = 0; col < this.view.width; col++) {
                // Row-major index: with width 640, row 2 and column 5 give index 1285.
                int index = (this.view.width * row) + col;
                if (this.view.colorBuffer == null) {
                    aborted = true;
                    break;
                }
                int color = this.view.colorBuffer[index];
                // Each pixel's four writes hold the view's lock, and fileBuffer is checked again
                // before every byte, so a buffer that was set to null stops the copy.
                synchronized (this.view) {
                    if (this.view.fileBuffer == null) {
                        aborted = true;
                        break;
                    }
                    // Each pixel takes four bytes starting at index times 4, ordered blue, green,
                    // red, alpha; index 5 puts blue at byte 20 and alpha at byte 23.
                    this.view.fileBuffer[(index << 2) + 3] = (byte) Color.alpha(color);
                    if (this.view.fileBuffer == null) {
                        aborted = true;
                        break;
                    }
                    this.view.fileBuffer[(index << 2) + 2] = (byte) Color.red(color);
                    if (this.view.fileBuffer == null) {
                        aborted = true;
                        break;
                    }
                    this.view.fileBuffer[(index << 2) + 1] = (byte) Color.green(color);
                    if (this.view.fileBuffer == null) {
                        aborted = true;
                        break;
                    }
                    this.view.fileBuffer[index << 2] = (byte) Color.blue(color);
                }
            }
            // An aborted copy returns here and skips applyFrame, so a partly written buffer is
            // never applied.
            if (aborted) {
                return;
            }
            row++;
        }
        AnalyzeProgressView.applyFrame(this.view, this.view.fileBuffer);
    }
}
