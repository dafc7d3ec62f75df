package com.draratro.motionshot.edit;

/**
 * Screen state of the editor; separate from EditMode2, the time fader's display mode.
 */
public enum EditMode {
    MAIN, PREVIEW, TIME, OBJECT_COUNT, EFFECT
}
