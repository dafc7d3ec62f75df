/*
 * Focus progress: not focused, focusing, or focused.
 */
package com.draratro.motionshot.record;

public enum FocusState {
    NotFocused, Focusing, Focused
}
