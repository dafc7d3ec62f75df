/*
 * States of the video import screen, from Unknown through preview, pause, recording and analysing
 * to Analyzed.
 */
package com.draratro.motionshot.video;

/**
 * State of the video import screen.
 */
enum ActivityMode {
    Unknown, Preview, Pause, Recording, Analyzing, Ready, Analyzed
}
