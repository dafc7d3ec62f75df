/*
 * Builds synthetic frames in two layouts, NV21 and RGBA, from one scene defined by subject and
 * backgroundLuma. write stores bytes under the file names the import saves frames under.
 */
package com.draratro.motionshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test frames: a still striped background and a square subject that moves to the right by step
 * pixels per frame. The subject is bright orange; the background is grey.
 */
public final class Frames {
    public final int width;
    public final int height;
    public final int step;

    public Frames(int width, int height, int step) {
        this.width = width;
        this.height = height;
        this.step = step;
    }

    public int size() {
        // A 320 px wide frame gives a 53 px square.
        return width / 6;
    }

    public int left(int frame) {
        return 4 + frame * step;
    }

    public int top() {
        // Rounded down to even so the square starts on a chroma row pair: a height of 240 gives
        // 80, and 250 gives 82.
        return height / 3 & ~1;
    }

    public boolean subject(int frame, int x, int y) {
        return x >= left(frame) && x < left(frame) + size() && y >= top() && y < top() + size();
    }

    public int backgroundLuma(int x, int y) {
        // A horizontal ramp from 60 to below 140, plus 20 on every other band of 4 rows: x 160 of
        // 320 in row 5 gives 60 + 40 + 20 = 120.
        return 60 + x * 80 / width + ((y / 4) % 2) * 20;
    }

    public byte[] nv21(int frame) {
        // Width and height must be even for width * height * 3 / 2 bytes to hold every chroma
        // pair.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data[y * width + x] = (byte) (subject(frame, x, y) ? 200 : backgroundLuma(x, y));
            }
        }
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                // Chroma follows the luma plane as V,U byte pairs, one pair per 2 x 2 block,
                // sampled at its top-left pixel; each chroma row holds width bytes. For 320 x 240,
                // the block at x 10, y 6 sits at 76800 + 3 * 320 + 10 = 77770.
                int i = width * height + (y / 2) * width + x;
                boolean s = subject(frame, x, y);
                data[i] = (byte) (s ? 200 : 128);
                data[i + 1] = (byte) (s ? 60 : 128);
            }
        }
        return data;
    }

    /**
     * Bytes R, G, B, A as Bitmap.copyPixelsToBuffer writes them.
     */
    public byte[] rgba(int frame) {
        byte[] data = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                boolean s = subject(frame, x, y);
                int luma = backgroundLuma(x, y);
                // The orange (250, 140, 30) passes EditActivityTest.orange, while grey, at most
                // 159, fails its red test.
                data[i] = (byte) (s ? 250 : luma);
                data[i + 1] = (byte) (s ? 140 : luma);
                data[i + 2] = (byte) (s ? 30 : luma);
                data[i + 3] = (byte) 255;
            }
        }
        return data;
    }

    public static void write(File dir, int index, byte[] data) throws IOException {
        dir.mkdirs();
        // Writes, and overwrites, the file for one frame index, creating the folder first.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sclip.input.file." + index))) {
            out.write(data);
        }
    }
}
