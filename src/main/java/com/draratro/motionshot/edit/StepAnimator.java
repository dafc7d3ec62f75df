/*
 * Thread that walks an integer from a start value to an end value in fixed steps. It reports each
 * value to a listener and sleeps 20 ms between steps; cancel stops the loop and reports the end
 * value at once.
 */
package com.draratro.motionshot.edit;

public final class StepAnimator extends Thread {
    private StepListener listener;
    private boolean immediate;
    private volatile boolean stopped;

    private int startValue;
    private int endValue;
    private int currentValue;
    private int stepDelay;
    private int stepSize;

    public StepAnimator(StepListener l, int start, int end, int stepSize,
            int stepDelay, boolean immediate) {
        this.listener = l;
        this.startValue = start;
        this.endValue = end;
        this.stepDelay = 20;
        this.immediate = immediate;

        // The last argument is the total duration; it is split into 20 ms steps.
        final int count = stepDelay / this.stepDelay;
        // The step is the range divided by the step count, so 0 to 100 over 200 ms gives 10 steps
        // of 10. A range too small to split, such as 0 to 5, is forced to 1 or -1 so the loop
        // still advances.
        int step = (end - start) / count;
        if ((step == 0) && ((end - start) > 0)) {
            step = 1;
        } else if ((step == 0) && ((end - start) < 0)) {
            step = -1;
        }

        this.stepSize = step;
        this.currentValue = start;
    }

    @Override
    public final void run() {
        while ((this.currentValue != this.endValue) && !this.stopped) {
            this.currentValue += this.stepSize;
            // The value is clamped between start and end in the direction of travel, so an
            // overshooting step lands exactly on endValue and the loop's exit test is met.
            if (this.stepSize > 0) {
                if (this.currentValue < this.startValue) {
                    this.currentValue = this.startValue;
                }
                if (this.currentValue > this.endValue) {
                    this.currentValue = this.endValue;
                }
            } else {
                if (this.currentValue > this.startValue) {
                    this.currentValue = this.startValue;
                }
                if (this.currentValue < this.endValue) {
                    this.currentValue = this.endValue;
                }
            }
            this.listener.onStep(this.currentValue);
            try {
                Thread.sleep(this.stepDelay);
            } catch (final InterruptedException e) {
            }
        }
    }

    public final void cancel() {
        this.stopped = true;
        this.listener.onStep(this.endValue);
    }
}
