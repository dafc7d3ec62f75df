/*
 * Base TextureView for slider widgets that keeps an int alpha from 0 to 255 and hands it to
 * drawFrame. Fades and step animations each run in their own helper object. clearAnimation stops
 * whichever of the two has been started.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * Adds support for alpha / visualisation in subclasses
 */
public class BaseSliderView extends TextureView implements StepListener {

    protected FaderCallback listener;
    /**
     * Written by FadeThread on its worker thread and passed to drawFrame; kept between 0 and 255
     * by that thread's clamping.
     */
    protected int alpha = 255;
    private StepAnimator stepAnimator;
    private FadeThread fadeThread;

    public BaseSliderView(Context context) {
        super(context);
    }

    public BaseSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing here; subclasses render at the given alpha. FadeThread calls it from its own
     * thread, not the UI thread.
     */
    protected void drawFrame(int alpha) {
    }

    public final void startStepAnimation(int numberOfSteps, int startStep,
            int delayMs, boolean linear) {
        stepAnimator = new StepAnimator(this, startStep, delayMs, 20,
                numberOfSteps, true);
        stepAnimator.start();

    }

    public final void startFade(int fadeMs, Direction dir) {
        // Each call creates and starts a new thread that steps every 20 ms.
        fadeThread = new FadeThread(this, 20, fadeMs, dir);
        fadeThread.start();
    }

    public void onStep(int step) {
    }


    @Override
    public void clearAnimation() {
        // Both helpers are null until their start method has been called once.
        if (stepAnimator != null) {
            stepAnimator.stop();
        }
        if (fadeThread != null) {
            // cancel also sets alpha to the fade's end value, 0 or 255, and redraws at it.
            fadeThread.cancel();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // This is the View's float alpha, separate from the int alpha field used for drawing.
            setAlpha(1.0f);
        } else {
            setAlpha(0.0f);
        }
        super.setVisibility(visibility);
    }
}
