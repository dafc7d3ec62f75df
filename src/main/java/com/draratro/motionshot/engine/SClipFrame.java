/*
 * Record of one analysed frame. path names the foreground file, and setBitmap attaches a bitmap
 * when frames are kept in memory.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One analysed frame: the foreground file (or bitmap in memory mode), its alignment, its largest
 * foreground box with centre, and the input file it came from.
 */
public class SClipFrame {
    public String path;
    public Bitmap bmp = null;
    public int u, v, r;
    public Rect fgRect;
    public int cx, cy;
    public String originPath;

    public SClipFrame(String path, int u, int v, int r, Rect fgRect, int cx, int cy, String originPath) {
        this.path = path;
        this.u = u;
        this.v = v;
        this.r = r;
        this.fgRect = fgRect;
        this.cx = cx;
        this.cy = cy;
        this.originPath = originPath;
    }

    /**
     * Replaces the bitmap without recycling the old one.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bmp = bitmap;
    }
}
