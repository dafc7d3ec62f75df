package com.draratro.motionshot.edit;

/**
 * Separate from EditMode, which setEditMode takes.
 */
public enum EditMode2 {
    NORMAL,
    PREVIEW,
    EDIT
}
