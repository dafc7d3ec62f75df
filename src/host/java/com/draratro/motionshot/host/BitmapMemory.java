/*
 * Shadows Bitmap on the host so that raw pixel copies of ARGB_8888 bitmaps always see the bytes R,
 * G, B, A. Each copy method records the buffer's start position, runs the real native copy through
 * the Copies reflector, and calls swap over that same span, so red and blue are exchanged between
 * the app's bytes and the bitmap's native bytes. Whether the host's native order needs the swap is
 * probed once, by copying out a single red pixel, and the answer is cached for every bitmap.
 */
package com.draratro.motionshot.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * The device's bitmap memory: an ARGB_8888 bitmap holds each pixel as the bytes R, G, B, A, which
 * copyPixelsToBuffer writes and copyPixelsFromBuffer reads. Where the host's graphics library
 * keeps B, G, R, A instead, red and blue are swapped on the way. Registered in
 * robolectric.properties.
 */
@Implements(value = Bitmap.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class BitmapMemory extends ShadowNativeBitmap {
    /**
     * Null until hostSwaps first runs; afterwards true when the host's native copy puts blue
     * first. It is static, so the probe runs once and every bitmap shares the answer.
     */
    private static Boolean hostSwaps;

    @RealObject
    private Bitmap bitmap;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst) {
        // The start is read before the copy because the native copy moves the position past the
        // written pixels, and swap needs the first index that was written.
        int start = dst.position();
        reflector(Copies.class, bitmap).copyPixelsToBuffer(dst);
        swap(dst, start);
    }

    /**
     * The app's buffer is left as it was given.
     */
    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        int start = src.position();
        // Both swaps work from the same start with absolute indexes, so the second undoes the
        // first even though the copy has moved the position in between.
        swap(src, start);
        reflector(Copies.class, bitmap).copyPixelsFromBuffer(src);
        swap(src, start);
    }

    /**
     * Swaps red and blue in the bitmap's pixels in the buffer, where the host keeps B, G, R, A.
     */
    private void swap(Buffer buffer, int start) {
        // Any other config is copied unchanged, because only ARGB_8888 has the four-byte R, G, B,
        // A layout that this exchanges.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !hostSwaps()) {
            return;
        }
        // The span covers the whole bitmap at 4 bytes per pixel: a 10 x 10 bitmap gives 100
        // pixels, which is bytes start..start+399 or ints start..start+99.
        int pixels = bitmap.getByteCount() / 4;
        if (buffer instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) buffer;
            // Absolute get and put leave the buffer's position alone, so the position set by the
            // native copy is kept.
            for (int i = start; i < start + pixels * 4; i += 4) {
                byte red = bytes.get(i);
                bytes.put(i, bytes.get(i + 2));
                bytes.put(i + 2, red);
            }
        } else if (buffer instanceof IntBuffer) {
            IntBuffer ints = (IntBuffer) buffer;
            for (int i = start; i < start + pixels; i++) {
                int color = ints.get(i);
                // Each int holds one pixel: the bytes at bits 24..31 and 8..15 stay put, while the
                // low byte and the byte at bits 16..23 trade places. For example, 0x11223344
                // becomes 0x11443322.
                ints.put(i, color & 0xff00ff00 | (color & 0xff) << 16 | (color >> 16) & 0xff);
            }
        }
    }

    private static synchronized boolean hostSwaps() {
        if (hostSwaps == null) {
            // Probe: Color.RED is fully red with blue at zero, so a zero first byte after the
            // native copy means the host keeps B, G, R, A. The copy goes through Copies because
            // red.copyPixelsToBuffer would re-enter this shadow and call hostSwaps again.
            Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            ByteBuffer bytes = ByteBuffer.allocate(4);
            reflector(Copies.class, red).copyPixelsToBuffer(bytes);
            hostSwaps = bytes.get(0) == 0;
        }
        return hostSwaps;
    }

    /**
     * A reflector view of Bitmap whose Direct methods reach the real implementation instead of
     * this shadow's overrides.
     */
    @ForType(Bitmap.class)
    interface Copies {
        @Direct
        void copyPixelsToBuffer(Buffer dst);

        @Direct
        void copyPixelsFromBuffer(Buffer src);
    }
}
