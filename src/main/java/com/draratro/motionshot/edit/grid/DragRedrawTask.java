/*
 * Runs 300 ms after a down gesture lands on a cell. If no scroll has cleared dragging by then, it
 * reports the shared activeParams through the renderer.
 */
package com.draratro.motionshot.edit.grid;

final class DragRedrawTask implements Runnable {
    private GridScrollListener scrollListener;

    DragRedrawTask(GridScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public final void run() {
        if (scrollListener.renderer.dragging) {
            scrollListener.renderer
                    .notifyChanged(GridRenderer.activeParams);
        }
    }
}
