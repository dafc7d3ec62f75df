/*
 * Holds stateless static pixel routines that work on caller-owned arrays. dst must already be
 * sized: w*h*2 bytes for YUYV, w*h ints for ABGR, and w*h*4 bytes for blending.
 */
package com.draratro.motionshot.engine;

/**
 * Pixel conversions of the camera frames and the blend of foreground frames. The 4:2:2 buffer is
 * YUYV: Y0, U, Y1, V for every two pixels of a row.
 */
public class ImageConverter {

    /**
     * NV21 (w*h luma, then V,U pairs for each 2x2 block) to YUYV (w*h*2 bytes).
     */
    public static void convertYUV420to422(byte[] src, int width, int height, byte[] dst, int flag) {
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            // One NV21 chroma row is width bytes and serves two luma rows. With width 4 and height
            // 2, chroma is 8, so rows 0 and 1 both read chroma from index 8.
            int row = chroma + (y >> 1) * width;
            for (int x = 0; x < width; x += 2) {
                int out = (y * width + x) * 2;
                dst[out] = src[y * width + x];
                // NV21 stores V before U, so U is the second byte of the pair at x+1.
                dst[out + 1] = src[row + x + 1];
                // Math.min keeps the second luma read inside the row when width is odd; the last
                // pixel then repeats.
                dst[out + 2] = src[y * width + Math.min(x + 1, width - 1)];
                dst[out + 3] = src[row + x];
            }
        }
    }

    /**
     * YUYV to opaque ints A<<24|B<<16|G<<8|R with full-range BT.601, as camera JPEGs use.
     */
    public static void convertYUV422toABGR8888(int[] dst, int width, int height, byte[] src, int flag) {
        for (int i = 0; i < width * height; i++) {
            // Two pixels share four bytes. Pixel 5 has pair 8, and being odd it takes Y from byte
            // 10.
            int pair = (i >> 1) * 4;
            int y = src[(i & 1) == 0 ? pair : pair + 2] & 0xFF;
            int u = (src[pair + 1] & 0xFF) - 128;
            int v = (src[pair + 3] & 0xFF) - 128;
            // Example: y 100 and v 20 give r = 100 + 28 = 128. clamp keeps the sums within 0..255.
            int r = clamp(y + (int) (1.402f * v));
            int g = clamp(y - (int) (0.344f * u + 0.714f * v));
            int b = clamp(y + (int) (1.772f * u));
            // R lands in the low byte and B in bits 16 to 23, with alpha always 0xFF.
            dst[i] = 0xFF000000 | (b << 16) | (g << 8) | r;
        }
    }

    /**
     * Draws the masked foreground src over dst in place, weighted by alpha and by the alpha byte
     * of each src pixel. All buffers hold 4 bytes a pixel with alpha last; dst keeps its alpha.
     */
    public static void blend(byte[] dst, byte[] src, byte[] bg, int width, int height, double alpha) {
        for (int i = 0; i < width * height * 4; i += 4) {
            // k scales the global alpha by the pixel's own alpha. Alpha 0.5 with an opaque pixel
            // gives k 0.5, and any pixel with alpha byte 0 gives k 0.
            double k = alpha * (src[i + 3] & 0xFF) / 255.0;
            // Pixels with k of zero are skipped and keep their dst bytes exactly.
            if (k > 0) {
                for (int c = 0; c < 3; c++) {
                    dst[i + c] = (byte) Math.round((dst[i + c] & 0xFF) * (1 - k) + (src[i + c] & 0xFF) * k);
                }
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
