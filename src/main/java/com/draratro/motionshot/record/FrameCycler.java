/*
 * Holds the analyze icon's frames. clear recycles every bitmap and resets count and index to zero,
 * so frames can be loaded again.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of the analyze icon and the one shown now.
 */
final class FrameCycler {
    final List frames = new ArrayList();
    int count = 0;
    int index = 0;

    FrameCycler(AnalyzeProgressIcon icon) {
    }

    void clear() {
        // Every entry is cast and recycled, so the list must hold only non-null bitmaps.
        for (Object frame : frames) {
            ((Bitmap) frame).recycle();
        }
        frames.clear();
        count = 0;
        index = 0;
    }
}
