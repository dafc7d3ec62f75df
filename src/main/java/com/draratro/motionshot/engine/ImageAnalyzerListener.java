/*
 * Receives the events of one analysis: the first pixels with their size, progress as a file path
 * or a bitmap, then a result or a cancel.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;

/**
 * Analysis callbacks; they arrive on the analysis threads. Progress runs from 0 to 1000.
 */
public interface ImageAnalyzerListener {
    void onStart(int[] pixels, int width, int height);

    void onProgress(String path, int progress, boolean updatePreview);

    void onProgressBitmap(Bitmap bitmap, int progress, boolean updatePreview);

    void onEnd(SClipResult result);

    void onCancel();
}
