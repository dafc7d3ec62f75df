/*
 * Single-method callback that is handed each integer step value.
 */
package com.draratro.motionshot.edit;

/**
 * Receives each value a StepAnimator walks through.
 */
public interface StepListener {
    void onStep(int value);
}
