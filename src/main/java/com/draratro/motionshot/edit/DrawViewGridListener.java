/*
 * Passes each grid change on to the draw view's listener as onEffectChanged, handing over the same
 * settings object it received.
 */
package com.draratro.motionshot.edit;

import com.draratro.motionshot.edit.grid.GridChangeListener;

final class DrawViewGridListener implements GridChangeListener {
    private DrawView drawView;

    DrawViewGridListener(DrawView parent) {
        drawView = parent;
    }

    @Override
    public final void onGridChanged(EditSettings settings) {
        // Deliver global state update
        drawView.listener.onEffectChanged(settings);
    }
}
