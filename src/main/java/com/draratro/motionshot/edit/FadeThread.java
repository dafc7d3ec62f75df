package com.draratro.motionshot.edit;

/**
 * Runs a fade effect on a BaseSliderView
 */
public final class FadeThread extends Thread {

    private int step;
    private final int stepMs;
    private BaseSliderView view;
    private Direction direction;
    private volatile boolean stopped;

    public FadeThread(BaseSliderView view, int stepMs, int fadeMs,
            Direction direction) {
        this.view = view;
        this.direction = direction;
        this.stepMs = stepMs;

        // Steps assume 20 ms ticks, e.g. 500 ms fading out from 255 gives 25 steps of 10. fadeMs
        // under 20 gives zero steps and divides by zero. A range smaller than the step count still
        // moves by 1, so the fade ends.
        int steps = fadeMs / 20;

        if (this.direction == Direction.OUT) {
            this.step = Math.max(1, view.alpha / steps);
        } else {
            this.step = Math.max(1, (255 - view.alpha) / steps);
        }
    }

    /**
     * Jumps to the end value of the current direction and notifies, so the view always ends fully
     * in or fully out.
     */
    public final void cancel() {
        this.stopped = true;

        if (direction == Direction.OUT) {
            this.view.drawFrame(this.view.alpha = 0);
        } else {
            this.view.drawFrame(this.view.alpha = 255);
        }
    }

    public final void run() {
        boolean done;
        while (true) {
            if (this.stopped) {
                done = true;
            } else if (direction == Direction.OUT) {
                done = view.alpha <= 0;
            } else if ((direction == Direction.IN) && (view.alpha >= 255)) {
                done = true;

            } else {
                done = false;
            }

            if (done) {
                break;
            }

            if (view.alpha >= 0) {
                if (direction == Direction.OUT) {
                    this.view.alpha -= step;
                } else {
                    this.view.alpha += step;
                }

                // Clamps to 0..255 because the step needn't divide the range evenly, e.g. 5 minus
                // 10.
                if (this.view.alpha < 0) {
                    this.view.alpha = 0;
                }

                if (this.view.alpha > 255) {
                    this.view.alpha = 255;
                }

                this.view.drawFrame(view.alpha);
                try {
                    Thread.sleep(stepMs);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
