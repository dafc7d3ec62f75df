/*
 * Owns one SClip context for preview extraction. addFrame starts a PreviewExtractTask only when no
 * worker is running, and the task fills the slot at mBaseIndex and then advances it. release must
 * come last: it blocks new tasks, waits for the running one, then frees the native context and
 * recycles the bitmaps.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;

import com.draratro.motionshot.Util.SystemInfo;

import java.util.ArrayList;

/**
 * Extracts the moving object from camera preview frames on one worker thread and keeps the
 * results in an 18-slot ring of bitmaps. Frames that arrive while the worker is busy are dropped.
 */
public class PreviewAnalyzer {

    public static interface OnPreviewAnalyzeListener {
        void OnExtractedObject(Bitmap bitmap);

        void OnResetExtraction();
    }

    SClip sClip;
    int[] mResultBuffer;
    ArrayList mArrayBitmap = new ArrayList();
    /**
     * Next slot to fill, always 0..17; clearBitmapArray puts it back to 0.
     */
    int mBaseIndex = 0;
    int mWidth;
    int mHeight;
    OnPreviewAnalyzeListener listener;
    /**
     * Set to request a reset; the next task to finish reads it and clears it.
     */
    boolean mCancel = false;
    private Thread worker;
    private boolean released = false;

    public PreviewAnalyzer(int width, int height) {
        // The NEON build is loaded when the CPU supports it; either library must be loaded before
        // SClip's native methods can run.
        if (SystemInfo.isNeonSupported()) {
            System.loadLibrary("sClip_NEON");
        } else {
            System.loadLibrary("sClip");
        }
        this.mWidth = width;
        this.mHeight = height;
        this.mResultBuffer = new int[width * height];
        this.sClip = new SClip();
        // Opens the native context with maxFrames 1 and thread index 0, matching the index later
        // passed to release.
        this.sClip.start(width, height, 1, true, 0);
        clearBitmapArray();
    }

    public void setListener(OnPreviewAnalyzeListener listener) {
        this.listener = listener;
    }

    public synchronized void addFrame(byte[] yuv) {
        // Frames arriving while a worker is alive are dropped rather than queued, so extraction
        // always works on a recent frame.
        if (!released && (worker == null || !worker.isAlive())) {
            // The clone lets the caller reuse its buffer while the worker reads the copy.
            worker = new Thread(new PreviewExtractTask(this, yuv.clone()));
            worker.start();
        }
    }

    public int getCurrentIndex() {
        return mBaseIndex;
    }

    public ArrayList getBitmapList() {
        return mArrayBitmap;
    }

    /**
     * Recycles every slot bitmap and restores 18 empty slots.
     */
    void clearBitmapArray() {
        // Locking the list keeps a reset on the worker thread and release on another thread from
        // clearing it at the same time.
        synchronized (mArrayBitmap) {
            for (Object bitmap : mArrayBitmap) {
                if (bitmap != null) {
                    ((Bitmap) bitmap).recycle();
                }
            }
            mArrayBitmap.clear();
            for (int i = 0; i < 18; i++) {
                mArrayBitmap.add(null);
            }
            mBaseIndex = 0;
        }
    }

    public void release() {
        Thread running;
        // Setting released under the same lock as addFrame ensures no new worker can start after
        // this point.
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            running = worker;
        }
        if (running != null) {
            try {
                // Waiting for the last task ensures it no longer uses the native context when
                // sClip.release frees it. An interrupt ends the wait early.
                running.join();
            } catch (InterruptedException e) {
            }
        }
        sClip.release(0);
        listener = null;
        clearBitmapArray();
    }
}
