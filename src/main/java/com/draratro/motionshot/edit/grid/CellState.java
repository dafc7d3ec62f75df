/*
 * Every field starts as an empty object rather than null, so a new state can be read and filled at
 * once.
 */
package com.draratro.motionshot.edit.grid;

import android.graphics.Point;
import android.util.SparseArray;

/**
 * Per frame: the subject centre, the offset the user dragged the frame by, and the frame encoded
 * as JPEG for each scale factor.
 */
public class CellState {
    public Point center = new Point();
    public Point offset = new Point();
    public SparseArray<byte[]> encodedFrames = new SparseArray<byte[]>();
}
