/*
 * Declares the native entry points. The callers shown use start, then extractPreviewObject and
 * resetExtraction, and end with release, which must be the last call on an instance.
 */
package com.draratro.motionshot.engine;

/**
 * Java side of the native sClip engine. Each instance owns one native context, created by start
 * and freed by release; the thread index is kept for the callers' bookkeeping only.
 */
public class SClip {

    public enum OE_RET {
        OEL_SUCCESS, OEL_ERROR
    }

    /**
     * Inclusive range of the local frames that have a foreground after stitch.
     */
    public static class OEL_STITCH_RESULT {
        public int f_start;
        public int f_end;
    }

    /**
     * Alignment of a frame against the background: translation u, v in pixels and rotation r.
     */
    public static class OEL_VECTOR {
        public int u;
        public int v;
        public int r;
    }

    /**
     * Address of the native context; 0 while none is allocated.
     */
    private long context;

    /**
     * PreviewAnalyzer passes maxFrames 1, exposureVaries true and thread index 0.
     */
    public native void start(int width, int height, int maxFrames, boolean exposureVaries, int threadIndex);

    /**
     * Returns OEL_SUCCESS or OEL_ERROR for the frame just added.
     */
    public native OE_RET addFrameBuffer(byte[] buffer, int width, int height, int colorFormat, int threadIndex);

    /**
     * Works on the frames added so far and reports which local frames hold a foreground.
     */
    public native OEL_STITCH_RESULT stitch(int threadIndex);

    /**
     * Writes the frame's foreground, aligned to the background, into out; maskBackground chooses
     * whether the background is masked.
     */
    public native void get_aligned_fg(int[] out, int frame, byte[] frameBuffer, boolean maskBackground, int colorFormat, int threadIndex);

    public native void save_aligned_fg(String path, int frame, byte[] frameBuffer, boolean maskBackground, int colorFormat, int threadIndex);

    public native int get_fg_num(int frame, int threadIndex);

    /**
     * Returns nothing, so the box and centre come back through the short arrays.
     */
    public native void get_fg_bbox(int frame, short[] xMin, short[] yMin, short[] xMax, short[] yMax, short[] centerX, short[] centerY, int threadIndex);

    public native void get_stitched_bg(int[] out, int threadIndex);

    public native void save_stitched_bg(String path, int threadIndex);

    /**
     * Reports the frame's alignment as u, v and r.
     */
    public native OEL_VECTOR get_fg_mvector(int frame, int threadIndex);

    public native void release(int threadIndex);

    /**
     * Returns 0 with the moving object in out, 1 when the scene changed too much, and -1 while
     * nothing can be published yet.
     */
    public native int extractPreviewObject(int[] out, byte[] yuv);

    /**
     * Used after result 1, a cancel or a failed bitmap allocation, so extraction starts over.
     */
    public native void resetExtraction();
}
