/*
 * Runs once per accepted preview frame on its own worker thread. It calls into the owner's SClip,
 * copies the result into the owner's current slot bitmap and notifies the listener. It then resets
 * everything if the engine asked for it or a cancel was pending. It reads and writes the owner's
 * package fields directly.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;

/**
 * Processes one preview frame. A return value of 0 publishes the extracted image; 1, or a pending
 * cancel, resets extraction.
 */
class PreviewExtractTask implements Runnable {
    final PreviewAnalyzer owner;
    private final byte[] yuv;

    PreviewExtractTask(PreviewAnalyzer analyzer, byte[] yuvData) {
        owner = analyzer;
        yuv = yuvData;
    }

    @Override
    public void run() {
        // The engine writes the extracted pixels into the owner's shared buffer, which is sized
        // width*height. The result code chooses the branch below.
        int result = owner.sClip.extractPreviewObject(owner.mResultBuffer, yuv);
        if (result == 0) {
            // The slot bitmap is allocated only on first use. If allocation fails, all bitmaps are
            // cleared and extraction restarts.
            if (owner.mArrayBitmap.get(owner.mBaseIndex) == null) {
                Bitmap bitmap;
                try {
                    // The bitmap is the size of the preview, so each slot costs width*height*4
                    // bytes.
                    bitmap = Bitmap.createBitmap(owner.mWidth, owner.mHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    owner.clearBitmapArray();
                    owner.sClip.resetExtraction();
                    if (owner.listener != null) {
                        owner.listener.OnResetExtraction();
                    }
                    return;
                }
                owner.mArrayBitmap.add(owner.mBaseIndex, bitmap);
            }

            // The slot may have been recycled by clearBitmapArray on another thread, and setPixels
            // on a recycled bitmap would throw.
            if ((owner.mArrayBitmap.get(owner.mBaseIndex) != null) && (!((Bitmap) owner.mArrayBitmap.get(owner.mBaseIndex)).isRecycled())) {
                ((Bitmap) owner.mArrayBitmap.get(owner.mBaseIndex)).setPixels(owner.mResultBuffer, 0, owner.mWidth, 0, 0, owner.mWidth, owner.mHeight);

                if (owner.listener != null) {
                    owner.listener.OnExtractedObject((Bitmap) owner.mArrayBitmap.get(owner.mBaseIndex));
                }
                // Cycles through 18 slots, going from 17 back to 0. It advances only after a slot
                // was filled.
                owner.mBaseIndex = ((owner.mBaseIndex + 1) % 18);
            }
        }
        // A pending cancel also resets after a frame was just published, so the listener can get
        // OnExtractedObject and then OnResetExtraction from one run.
        if ((owner.mCancel) || (result == 1)) {
            // Clearing the flag means one request triggers one reset.
            owner.mCancel = false;
            // Slots are emptied before the engine reset, so no stale image remains in the ring.
            owner.clearBitmapArray();
            owner.sClip.resetExtraction();

            if (owner.listener != null)
                owner.listener.OnResetExtraction();
        }
    }
}
