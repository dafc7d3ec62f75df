package com.draratro.motionshot.edit;

/**
 * Stops the timer and shows the given animation, or else the current frame.
 */
final class DrawViewShowTask implements Runnable {
    private DrawView drawView;
    private final EditSettings effect;

    DrawViewShowTask(DrawView parent, EditSettings rendering) {
        drawView = parent;
        effect = rendering;
    }

    @Override
    public final void run() {
        // Stopping the timer first keeps a previous animation from drawing over this one.
        drawView.stopTimer();

        // When the effect is not an animation and there is no current frame, nothing is drawn, but
        // the listener is still notified.
        if (EditSettings.isAnimation(effect.effect))
            drawView.startTimedAnimation(effect, true);
        else if (DrawView.getCurrentFrame() != null)
            DrawView.showBitmap(drawView, DrawView.getCurrentFrame());

        // Deliver global state update
        if (drawView.listener != null)
            drawView.listener.onRefresh();
    }
}
