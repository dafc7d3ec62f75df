package com.draratro.motionshot.edit;

final class DrawViewRenderLoop implements Runnable {
    private DrawView drawView;

    DrawViewRenderLoop(DrawView parent) {
        drawView = parent;
    }

    @Override
    public final void run() {
        // The loop runs while either slot holds settings, so settings queued into pendingAnim
        // during a render are picked up on the next pass.
        while ((drawView.nextAnim != null) || (drawView.pendingAnim != null)) {
            drawView.surfaceReady = true;

            // Render the next settings (if any)
            if (drawView.nextAnim != null) {
                // Catching Throwable keeps the loop alive, so pending settings are still promoted
                // after a failed render.
                try {
                    // Reset the grid handler unless the settings are striped
                    if (!drawView.nextAnim.isStriped())
                        drawView.gridHandler.reset();

                    // Any running timer stops before the new settings render, so two animations
                    // never draw at once.
                    drawView.stopTimer();

                    if (EditSettings.isAnimation(drawView.nextAnim.effect))
                        drawView.startTimedAnimation(drawView.nextAnim, true);
                    else
                        DrawView.showSettings(drawView, drawView.nextAnim);

                    // Deliver global state update
                    if (drawView.listener != null)
                        drawView.listener.onRefresh();
                } catch (Throwable t) {
                    // Rendering errors are ignored
                }
            }

            synchronized (drawView) {
                // Replace current rendering parameters with pending ones (if any)
                drawView.nextAnim = drawView.pendingAnim;

                // Clear the pending settings
                drawView.playAnimation(null);

                // surfaceReady stays true while the loop runs and ends false when it exits.
                drawView.surfaceReady = drawView.nextAnim != null;
                if (!drawView.surfaceReady) {
                    break;
                }
            }
        }
    }
}
