/*
 * LRU cache of bitmaps that measures each entry by its pixel data in kilobytes.
 */
package com.draratro.motionshot.edit.grid;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapCache extends LruCache {
    BitmapCache(GridRenderer gridRenderer, int capacity) {
        super(capacity);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        // For example, 400 row bytes times 270 rows divided by 1024 gives 105.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
