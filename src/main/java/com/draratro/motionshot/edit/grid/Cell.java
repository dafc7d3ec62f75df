/*
 * Holds one cell of a layout. The copy constructor gives the copy its own area and fitted
 * rectangles, so moving or refitting the copy leaves the source's rectangles unchanged.
 */
package com.draratro.motionshot.edit.grid;

import android.graphics.Rect;

/**
 * One cell of a stripe or grid layout: its area in preview pixels, the frame it shows, and the
 * frame's state, which copies share.
 */
public class Cell {
    public Rect area;
    public int frameIndex;
    public CellState state;
    public Rect fittedRect;

    public Cell(Rect area, int frameIndex, CellState state) {
        this.area = area;
        this.frameIndex = frameIndex;
        this.state = state;
    }

    public Cell(Cell source) {
        this(new Rect(source.area), source.frameIndex, source.state);
        // A source with no fitted rectangle yet gives a copy whose fittedRect also stays null.
        if (source.fittedRect != null) {
            this.fittedRect = new Rect(source.fittedRect);
        }
    }
}
