/*
 * Source of the frames: camera, imported video, or tennis import.
 */
package com.draratro.motionshot.record;

/**
 * Where the frames come from: the camera, an imported video, or a tennis import.
 */
public enum RecordMode {
    Camera, Video, TennisVideo
}
