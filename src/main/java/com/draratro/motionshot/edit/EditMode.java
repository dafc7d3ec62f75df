/*
 * Lists the editor's screen states, from the main view to effect editing.
 */
package com.draratro.motionshot.edit;

/**
 * Screen state of the editor; separate from TimeRangeDisplayMode, the time fader's display mode.
 */
public enum EditMode {
    MAIN, PREVIEW, TIME, OBJECT_COUNT, EFFECT
}
