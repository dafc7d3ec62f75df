/*
 * Names the two capture events, recording and analysing.
 */
package com.draratro.motionshot.record;

public enum CaptureEvent {
    Recording, Analyzing
}
