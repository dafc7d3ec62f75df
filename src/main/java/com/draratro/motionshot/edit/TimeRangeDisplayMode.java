/*
 * Chooses how the time-range slider draws: plain, preview or edit.
 */
package com.draratro.motionshot.edit;

/**
 * Separate from EditMode, which setState takes.
 */
public enum TimeRangeDisplayMode {
    NORMAL,
    PREVIEW,
    EDIT
}
