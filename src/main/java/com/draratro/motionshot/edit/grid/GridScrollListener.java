/*
 * Turns gestures on the preview into cell drags. A down picks the touched cell in a fresh copy of
 * the renderer's settings, and scrolls move that cell's offset within the frame's bounds,
 * reporting each change through the renderer. The shared dragging flag and the static activeParams
 * tie onDown, onScroll and DragRedrawTask together.
 */
package com.draratro.motionshot.edit.grid;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.draratro.motionshot.edit.EditSettings;
import com.draratro.motionshot.edit.FrameRenderer;

import java.util.ArrayList;

final class GridScrollListener extends GestureDetector.SimpleOnGestureListener {
    GridRenderer renderer;

    /**
     * Frame pixels per view pixel, set on each down from the height ratio and reused by the
     * scrolls that follow.
     */
    private double scale = 1.0;

    GridScrollListener(GridRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        if (renderer.hasValidParams()) {
            renderer.dragging = true;
            // Example: frame height 1080 in a 540-high view gives scale 2. A 1200-wide view then
            // spans 2400 frame pixels, so baseX is (2400-1920)/2 = 240 and a touch at x 300 maps
            // to 360.
            scale = (double) FrameRenderer.getHeight() / renderer.viewHeight;

            int baseX = (int) ((renderer.viewWidth * scale - FrameRenderer.getWidth()) / 2.0);

            GridRenderer.activeParams = new EditSettings(renderer.params);

            for (Cell cell : (ArrayList<Cell>) GridRenderer.activeParams.gridSettings.cells) {
                int x = (int) (e.getX() * scale - baseX);
                int y = (int) (e.getY() * scale);
                if (cell.area.contains(x, y)) {
                    GridRenderer.activeParams.gridSettings.selected = cell;
                    // If no scroll clears dragging within 300 ms, DragRedrawTask reports the
                    // selection.
                    renderer.handler.postDelayed(
                            new DragRedrawTask(this), 300L);
                    break;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        // Clearing dragging stops a pending DragRedrawTask from reporting.
        renderer.dragging = false;

        if (!renderer.hasValidParams()) {
            return false;
        }

        if (GridRenderer.activeParams == null) {
            return false;
        }

        try {
            GridLayout gridLayout = GridRenderer.activeParams.gridSettings;
            Cell cell = gridLayout.selected;
            if (cell != null) {

                // The view distance is scaled to frame pixels and multiplied by the effective row
                // count; for example, 10 at scale 2 with 2 rows moves the offset by 40.
                final int x = (int) (cell.state.offset.x + distanceX * scale
                        * gridLayout.getEffectiveRow());

                final int y = (int) (cell.state.offset.y + distanceY * scale
                        * gridLayout.getEffectiveRow());

                Bitmap image = FrameRenderer.getBackground();

                final int w = image.getWidth();
                final int h = image.getHeight();
                final int fw = w;
                final int fh = h;

                // Get the frame's internal area
                cell.fittedRect = renderer.fitRectToCell(w, h, cell);

                // These limits keep the fitted region inside the background: boundX and boundY are
                // the upper and lower horizontal limits, and boundH and boundT the vertical ones.
                // Example: width 1920, center 960 and fitted width 640 give a range of -640..640.
                final int boundX = fw - cell.state.center.x - cell.fittedRect.width() / 2;
                final int boundY = -(cell.state.center.x - cell.fittedRect.width()
                        / 2);
                final int boundH = fh - cell.state.center.y - cell.fittedRect.height() / 2;
                final int boundT = -(cell.state.center.y - cell.fittedRect.height()
                        / 2);

                // Checking the range of values: cap at the upper bound first,
                // then raise to the lower bound
                final int cappedX = x > boundX ? boundX : x;
                final int fixedX = cappedX < boundY ? boundY : cappedX;
                final int cappedY = y > boundH ? boundH : y;
                final int fixedY = cappedY < boundT ? boundT : cappedY;

                // Update x or y
                synchronized (renderer) {
                    // Only a single-column layout with two or more rows drags vertically; every
                    // other layout, 1x1 included, drags horizontally.
                    if (gridLayout.row >= 2 && gridLayout.col == 1) {
                        // Single column: move vertically
                        cell.state.offset.y = fixedY;
                    } else {
                        // Otherwise move horizontally
                        cell.state.offset.x = fixedX;
                    }
                }
                renderer.notifyChanged(GridRenderer.activeParams);
            }
        } catch (Exception e) {
        }
        // Exceptions during a drag are swallowed, and the default super result is returned.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
