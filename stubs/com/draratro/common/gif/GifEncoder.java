/* Stand-in for the GIF encoder of the maker's shared library, outside code that can't be had. */
package com.draratro.common.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes an animated GIF89a. One global palette of up to 256 colours is built from the first and
 * last frames given to start; every added frame is mapped to its nearest colours and LZW
 * compressed.
 */
public class GifEncoder {
    private int width;
    private int height;
    private int delayCentis = 10;
    private int repeat = -1;
    private OutputStream out;
    private int[] palette;
    private final int[] nearest = new int[1 << 15];
    private boolean started = false;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Frames per second; each frame is shown for 1/rate seconds.
     */
    public void setFrameRate(float rate) {
        if (rate > 0) {
            delayCentis = Math.max(2, Math.round(100f / rate));
        }
    }

    /**
     * 0 loops forever; a negative value plays once.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Scales the frames down so that frameCount frames of width x height stay near maxBytes,
     * counting about one byte per pixel.
     */
    public void setSizeLimit(int maxBytes, int width, int height, int frameCount) {
        double estimate = (double) width * height * Math.max(1, frameCount);
        if (estimate > maxBytes) {
            double scale = Math.sqrt(maxBytes / estimate);
            this.width = Math.max(1, (int) (width * scale));
            this.height = Math.max(1, (int) (height * scale));
        }
    }

    public boolean start(OutputStream out, Bitmap first, Bitmap last) {
        this.out = out;
        try {
            buildPalette(first, last);
            writeString("GIF89a");
            writeShort(width);
            writeShort(height);
            out.write(0xF7); // global table of 256 colours, 8 bits
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                int c = i < palette.length ? palette[i] : 0;
                out.write((c >> 16) & 0xFF);
                out.write((c >> 8) & 0xFF);
                out.write(c & 0xFF);
            }
            if (repeat >= 0) {
                out.write(new byte[] { 0x21, (byte) 0xFF, 0x0B });
                writeString("NETSCAPE2.0");
                out.write(new byte[] { 3, 1 });
                writeShort(repeat);
                out.write(0);
            }
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    public boolean addFrame(Bitmap frame) {
        if (!started || frame == null) {
            return false;
        }
        try {
            Bitmap scaled = frame.getWidth() == width && frame.getHeight() == height ? frame
                    : Bitmap.createScaledBitmap(frame, width, height, true);
            int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            if (scaled != frame) {
                scaled.recycle();
            }
            byte[] indices = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                indices[i] = (byte) indexOf(pixels[i]);
            }
            out.write(new byte[] { 0x21, (byte) 0xF9, 4, 0 });
            writeShort(delayCentis);
            out.write(new byte[] { 0, 0 });
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            writeImageData(indices);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The colours of both frames when they are 256 or fewer, else their median cut.
     */
    private void buildPalette(Bitmap first, Bitmap last) {
        int[] colours = samples(first, last);
        Arrays.sort(colours);
        int distinct = 0;
        for (int i = 0; i < colours.length; i++) {
            if (i == 0 || colours[i] != colours[i - 1]) {
                colours[distinct++] = colours[i];
            }
        }
        colours = Arrays.copyOf(colours, distinct);
        List<int[]> boxes = new ArrayList<int[]>();
        if (distinct <= 256) {
            for (int c : colours) {
                boxes.add(new int[] { c });
            }
        } else {
            boxes.add(colours);
        }
        while (boxes.size() < 256) {
            int widest = -1;
            int widestRange = 0;
            int channel = 0;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                for (int shift = 0; shift <= 16 && box.length > 1; shift += 8) {
                    int min = 255, max = 0;
                    for (int c : box) {
                        min = Math.min(min, (c >> shift) & 0xFF);
                        max = Math.max(max, (c >> shift) & 0xFF);
                    }
                    if (max - min > widestRange) {
                        widestRange = max - min;
                        widest = b;
                        channel = shift;
                    }
                }
            }
            if (widest < 0) {
                break;
            }
            int[] box = boxes.remove(widest);
            // Orders the box by the widest channel: a counting sort over its 256 values.
            int[] starts = new int[257];
            for (int c : box) {
                starts[((c >> channel) & 0xFF) + 1]++;
            }
            for (int v = 0; v < 256; v++) {
                starts[v + 1] += starts[v];
            }
            int[] sorted = new int[box.length];
            for (int c : box) {
                sorted[starts[(c >> channel) & 0xFF]++] = c;
            }
            int half = sorted.length / 2;
            int[] low = new int[half];
            int[] high = new int[sorted.length - half];
            for (int i = 0; i < sorted.length; i++) {
                if (i < half) {
                    low[i] = sorted[i];
                } else {
                    high[i - half] = sorted[i];
                }
            }
            boxes.add(low);
            boxes.add(high);
        }
        palette = new int[boxes.size()];
        for (int b = 0; b < boxes.size(); b++) {
            long r = 0, g = 0, bl = 0;
            int[] box = boxes.get(b);
            for (int c : box) {
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                bl += c & 0xFF;
            }
            int n = Math.max(1, box.length);
            palette[b] = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (bl / n);
        }
        Arrays.fill(nearest, -1);
    }

    private static int[] samples(Bitmap first, Bitmap last) {
        List<Bitmap> frames = new ArrayList<Bitmap>();
        if (first != null) {
            frames.add(first);
        }
        if (last != null) {
            frames.add(last);
        }
        int total = 0;
        for (Bitmap frame : frames) {
            total += frame.getWidth() * frame.getHeight();
        }
        int step = Math.max(1, total / 32768);
        int[] picked = new int[Math.max(1, total / step + frames.size())];
        int count = 0;
        for (Bitmap frame : frames) {
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            for (int i = 0; i < pixels.length && count < picked.length; i += step) {
                picked[count++] = pixels[i] & 0xFFFFFF;
            }
        }
        return Arrays.copyOf(picked, Math.max(1, count));
    }

    private int indexOf(int argb) {
        int key = ((argb >> 9) & 0x7C00) | ((argb >> 6) & 0x3E0) | ((argb >> 3) & 0x1F);
        if (nearest[key] < 0) {
            int best = 0;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < palette.length; i++) {
                int dr = ((palette[i] >> 16) & 0xFF) - ((argb >> 16) & 0xFF);
                int dg = ((palette[i] >> 8) & 0xFF) - ((argb >> 8) & 0xFF);
                int db = (palette[i] & 0xFF) - (argb & 0xFF);
                int distance = dr * dr + dg * dg + db * db;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
            nearest[key] = best;
        }
        return nearest[key];
    }

    /**
     * LZW with 8-bit minimum code size, written in sub-blocks of up to 255 bytes.
     */
    private void writeImageData(byte[] indices) throws IOException {
        out.write(8);
        BlockWriter blocks = new BlockWriter(out);
        int[] keys = new int[8192];
        int[] codes = new int[8192];
        Arrays.fill(keys, -1);
        int codeSize = 9;
        int nextCode = 258;
        blocks.write(256, codeSize);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            int key = (prefix << 8) | c;
            int slot = (key * 31) & 8191;
            while (keys[slot] >= 0 && keys[slot] != key) {
                slot = (slot + 1) & 8191;
            }
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            blocks.write(prefix, codeSize);
            if (nextCode < 4096) {
                if (nextCode == 1 << codeSize) {
                    codeSize++;
                }
                keys[slot] = key;
                codes[slot] = nextCode++;
            } else {
                blocks.write(256, codeSize);
                Arrays.fill(keys, -1);
                codeSize = 9;
                nextCode = 258;
            }
            prefix = c;
        }
        blocks.write(prefix, codeSize);
        if (nextCode == 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        blocks.write(257, codeSize);
        blocks.close();
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeString(String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            out.write(text.charAt(i));
        }
    }

    private static final class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int length = 0;
        private int bits = 0;
        private int bitCount = 0;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[length++] = (byte) b;
            if (length == 255) {
                out.write(length);
                out.write(block, 0, length);
                length = 0;
            }
        }

        void close() throws IOException {
            if (bitCount > 0) {
                put(bits & 0xFF);
            }
            if (length > 0) {
                out.write(length);
                out.write(block, 0, length);
            }
        }
    }
}
