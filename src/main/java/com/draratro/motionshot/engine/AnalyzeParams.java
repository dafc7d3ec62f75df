/*
 * Plain holder that the caller fills before an analysis. Ints that are never set stay zero, and
 * cacheDir and colorType stay null.
 */
package com.draratro.motionshot.engine;

import com.draratro.motionshot.video.RSColorType;

import java.io.File;

/**
 * Input of an analysis: frame size and count, the folder holding sclip.input.file.N and their
 * pixel format.
 */
public class AnalyzeParams {
    public int width;
    public int height;
    public int frameCount;
    public boolean isExposureLocked;
    public File cacheDir;
    public RSColorType colorType;
}
