/*
 * Five named stages, with Unknown before any other.
 */
package com.draratro.motionshot.video;

/**
 * State of the sports import.
 */
enum ImportState {
    Unknown, Recording, Analyzing, Ready, Analyzed
}
