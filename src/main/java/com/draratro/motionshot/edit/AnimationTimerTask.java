package com.draratro.motionshot.edit;

import java.util.TimerTask;

final class AnimationTimerTask extends TimerTask {
    private DrawView drawView;
    private final EditSettings effect;
    private final boolean loopEnabled;

    AnimationTimerTask(DrawView parent, EditSettings rendering, boolean mirrored) {
        super();
        drawView = parent;
        effect = rendering;
        loopEnabled = mirrored;
    }

    /**
     * Advances the animation by one frame on each timer tick, looping back to the
     * start frame or stopping the timer once the end is reached.
     */
    @Override
    public final void run() {
        // Ticks arriving while the view is not animating do nothing.
        if (drawView.isAnimating()) {
            // If loop animation effect, we use a special end time because it has a different
            // frame cycling behavior.
            final boolean withinBounds;
            if (effect.effect == EffectType.LOOPANIM) {
                // LOOPANIM ignores endFrame. With startFrame 10 and frameStep 4 the end is 15, so
                // frames 10 to 14 are drawn.
                int endTime = (effect.frameStep + 1) + effect.startFrame;
                withinBounds = (drawView.startFrame < endTime);
            } else if (effect.effect == EffectType.FADEANIM) {
                // Fade animation runs five frame steps past the end frame
                final int endTime = effect.endFrame + (effect.frameStep * 5);
                // With endFrame 100 and frameStep 4, frames are drawn up to 119.
                withinBounds = (drawView.startFrame < endTime);
            } else {
                // Normal behavior
                withinBounds = (drawView.startFrame < effect.endFrame);
            }

            if (withinBounds)
            {
                // Render frame using current parameters
                drawView.drawFrame(effect, drawView.startFrame++);
            }
            else if (loopEnabled)
            {
                // Cycle animation back to its starting point and redraw animation
                drawView.startFrame = effect.startFrame;

                // Buffers are reset before the start frame is drawn again, so the new cycle begins
                // without the previous cycle's state.
                FrameRenderer.resetBuffers();

                drawView.drawFrame(effect, drawView.startFrame++);
            }
            else
            {
                // Without looping the timer stops at the end, and later ticks do not run.
                drawView.stopTimer();
            }
        }
    }
}
