/* Stand-in for the GIF decoder of the maker's shared library, outside code that can't be had. */
package com.draratro.common.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GIF into full frames with their delays. Width and height stay 0 when the stream holds
 * no GIF.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    private InputStream in;
    private int width;
    private int height;
    private int[] globalTable;
    private int background;
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();

    private int delay = 0;
    private int dispose = 0;
    private int transparent = -1;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    /**
     * Delay of the frame in milliseconds.
     */
    public int getDelay(int index) {
        return index >= 0 && index < delays.size() ? delays.get(index) : 0;
    }

    public int read(InputStream input) {
        if (input == null) {
            return STATUS_OPEN_ERROR;
        }
        in = new BufferedInputStream(input);
        try {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                id.append((char) readByte());
            }
            if (!id.toString().startsWith("GIF")) {
                return STATUS_FORMAT_ERROR;
            }
            int screenWidth = readShort();
            int screenHeight = readShort();
            int packed = readByte();
            background = readByte();
            readByte();
            if ((packed & 0x80) != 0) {
                globalTable = readTable(2 << (packed & 7));
            }
            int[] canvas = new int[screenWidth * screenHeight];
            boolean done = false;
            while (!done) {
                switch (readByte()) {
                    case 0x2C:
                        readImage(canvas, screenWidth, screenHeight);
                        break;
                    case 0x21:
                        if (readByte() == 0xF9) {
                            readByte();
                            int flags = readByte();
                            dispose = (flags >> 2) & 7;
                            delay = readShort() * 10;
                            transparent = (flags & 1) != 0 ? readByte() : -1;
                            if (transparent < 0) {
                                readByte();
                            }
                        }
                        skipBlocks();
                        break;
                    default:
                        done = true;
                }
            }
            if (!frames.isEmpty()) {
                width = screenWidth;
                height = screenHeight;
            }
        } catch (IOException e) {
            if (frames.isEmpty()) {
                return STATUS_FORMAT_ERROR;
            }
            width = frames.get(0).getWidth();
            height = frames.get(0).getHeight();
        }
        return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    private void readImage(int[] canvas, int screenWidth, int screenHeight) throws IOException {
        int x = readShort();
        int y = readShort();
        int w = readShort();
        int h = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        int[] table = (packed & 0x80) != 0 ? readTable(2 << (packed & 7)) : globalTable;
        byte[] indices = decodeLzw(w * h);
        int[] before = dispose == 3 ? canvas.clone() : null;
        int[] passStart = { 0, 4, 2, 1 };
        int[] passStep = { 8, 8, 4, 2 };
        int pass = 0;
        int row = 0;
        for (int i = 0; i < h; i++) {
            int line = i;
            if (interlaced) {
                while (row >= h) {
                    pass++;
                    row = passStart[pass];
                }
                line = row;
                row += passStep[pass];
            }
            int cy = y + line;
            if (cy >= screenHeight) {
                continue;
            }
            for (int j = 0; j < w && x + j < screenWidth; j++) {
                int index = indices[i * w + j] & 0xFF;
                if (index != transparent && table != null && index < table.length) {
                    canvas[cy * screenWidth + x + j] = table[index];
                }
            }
        }
        frames.add(Bitmap.createBitmap(canvas, screenWidth, screenHeight, Bitmap.Config.ARGB_8888));
        delays.add(delay);
        if (dispose == 2) {
            int fill = transparent >= 0 || globalTable == null || background >= globalTable.length ? 0 : globalTable[background];
            for (int cy = y; cy < Math.min(y + h, screenHeight); cy++) {
                for (int cx = x; cx < Math.min(x + w, screenWidth); cx++) {
                    canvas[cy * screenWidth + cx] = fill;
                }
            }
        } else if (before != null) {
            System.arraycopy(before, 0, canvas, 0, canvas.length);
        }
        delay = 0;
        dispose = 0;
        transparent = -1;
    }

    private byte[] decodeLzw(int pixelCount) throws IOException {
        int minCodeSize = readByte();
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        byte[] pixels = new byte[pixelCount];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int available = clear + 2;
        int old = -1;
        int first = 0;
        int count = 0;
        int bits = 0;
        int bitCount = 0;
        int blockLeft = 0;
        while (true) {
            while (bitCount < codeSize) {
                if (blockLeft == 0) {
                    blockLeft = readByte();
                    if (blockLeft == 0) {
                        return pixels;
                    }
                }
                bits |= readByte() << bitCount;
                bitCount += 8;
                blockLeft--;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old < 0) {
                if (count < pixelCount) {
                    pixels[count++] = suffix[code];
                }
                old = code;
                first = code;
                continue;
            }
            int top = 0;
            int in = code;
            if (code >= available) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            if (available < 4096) {
                prefix[available] = (short) old;
                suffix[available] = (byte) first;
                available++;
                if (available == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
            while (top > 0 && count < pixelCount) {
                pixels[count++] = stack[--top];
            }
        }
        for (; blockLeft > 0; blockLeft--) {
            readByte();
        }
        skipBlocks();
        return pixels;
    }

    private int[] readTable(int colors) throws IOException {
        int[] table = new int[colors];
        for (int i = 0; i < colors; i++) {
            table[i] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
        }
        return table;
    }

    private void skipBlocks() throws IOException {
        int size;
        while ((size = readByte()) > 0) {
            for (int i = 0; i < size; i++) {
                readByte();
            }
        }
    }

    private int readShort() throws IOException {
        return readByte() | readByte() << 8;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("end of GIF");
        }
        return b;
    }
}
