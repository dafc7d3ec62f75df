/*
 * States of the record screen, from Unknown through mode select, ready, recording and analysing,
 * ending at Analyzed.
 */
package com.draratro.motionshot.record;

public enum RecordState {
    Unknown, ModeSelect, Ready, Recording, Analyzing, Analyzed
}
