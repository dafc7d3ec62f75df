/*
 * Holds the output of one analysis: the per-frame foreground list, its count, the frame size, and
 * a background given either as a file path or as a bitmap. release recycles bitmaps only in
 * memory-cache mode, and removeFailedFrames drops frames that have no path.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SClipResult {
    public ArrayList<SClipFrame> fgFrames;
    public int frameNum;
    public int width, height;
    public String bg_path;
    public Bitmap bgBmp = null;

    public boolean hasCacheMemory = false;

    public SClipResult(String bg_path, ArrayList fgFrames, int width, int height, boolean hasCacheMemory) {
        this.width = width;
        this.height = height;

        // frameNum is a snapshot of the list size, so any code that replaces fgFrames must refresh
        // it, as removeFailedFrames does.
        this.frameNum = fgFrames.size();
        this.bg_path = bg_path;
        this.fgFrames = fgFrames;
        this.hasCacheMemory = hasCacheMemory;
    }

    public void release() {
        // In file-based mode nothing is recycled, even when bgBmp has been set.
        if (hasCacheMemory) {
            for (Object aFgFrames : fgFrames) {
                SClipFrame fgFrame = (SClipFrame) aFgFrames;
                if (fgFrame.bmp != null && (!fgFrame.bmp.isRecycled())) {
                    fgFrame.bmp.recycle();
                    fgFrame.bmp = null;
                }
            }

            if (bgBmp != null && !bgBmp.isRecycled()) {
                bgBmp.recycle();
                bgBmp = null;
            }
        }
    }

    public void removeFailedFrames() {
        ArrayList filtered = new ArrayList();
        for (Object aFgFrames : fgFrames) {
            SClipFrame fgFrame = (SClipFrame) aFgFrames;
            if (fgFrame.path != null) {
                filtered.add(fgFrame);
            }
        }
        fgFrames = filtered;
        frameNum = fgFrames.size();
    }

    /**
     * The previous bitmap is replaced without being recycled.
     */
    public void setBgBitmap(Bitmap bitmap) {
        bgBmp = bitmap;
    }

}
