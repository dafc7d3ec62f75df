package com.draratro.motionshot.edit;

/**
 * Separate from EditMode, which setState takes.
 */
public enum EditMode2 {
    NORMAL,
    PREVIEW,
    EDIT
}
