/*
 * Decodes samples that are already raw pixels. Each input is copied into a bitmap of the
 * configured size, and that bitmap is kept against the output buffer it produced. When the app
 * releases that output buffer with render set, the Codecs shadow calls release. release draws the
 * picture, scaled, into the bitmap of the TextureView whose texture the configured Surface was
 * made from. onConfigured must run before process, because it sets width and height.
 */
package com.draratro.motionshot.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The device's video decoder. A video track's samples are its frames, each the raw RGBA picture
 * of the track's size (bytes R, G, B, A, as Bitmap.copyPixelsToBuffer writes them). It keeps the
 * surface the codec is configured with and, when the app releases an output buffer to render,
 * draws that sample's picture, scaled to the view, into the TextureView behind the surface.
 * Start.device registers it for video/avc; its Codecs shadow, registered in
 * robolectric.properties, tells it of each release.
 */
public final class VideoCodec implements ShadowMediaCodec.CodecConfig.Codec {

    /**
     * Input buffers hold a picture of up to 1280 x 720, the app's largest import size.
     */
    public static final int INPUT_SIZE = 1280 * 720 * 4;

    /**
     * Identity keys are needed because ByteBuffer's equals and hashCode depend on its contents,
     * and every output buffer holds the same single byte.
     */
    private final Map<ByteBuffer, Bitmap> pictures = new IdentityHashMap<ByteBuffer, Bitmap>();
    /**
     * Null when the codec was configured without a surface, in which case release draws nothing.
     */
    private Surface surface;
    private int width;
    private int height;

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.surface = surface;
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    /**
     * Decodes the sample into the picture of its output buffer; the end of stream has none.
     */
    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        if (in.hasRemaining()) {
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The copy goes through BitmapMemory, so the R, G, B, A bytes keep their colours
            // whatever the host's native order. The input needs at least width x height x 4 bytes
            // remaining.
            picture.copyPixelsFromBuffer(in);
            pictures.put(out, picture);
        }
        // Every output gets one byte, even at the end of the stream, filling the one-byte output
        // buffer that Start.device registers.
        out.put((byte) 0);
    }

    void release(ByteBuffer out, boolean render) {
        // The picture is removed even when it is not rendered, so a dropped frame does not stay in
        // the map.
        Bitmap picture = pictures.remove(out);
        Bitmap view = surface == null ? null : Compositor.surfaceOf(surface);
        if (render && picture != null && view != null) {
            // The destination is the whole surface bitmap, so a 1280 x 720 frame drawn into a 640
            // x 360 view is halved with filtering.
            new Canvas(view).drawBitmap(picture, null, new Rect(0, 0, view.getWidth(), view.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    @Implements(MediaCodec.class)
    public static class Codecs extends ShadowMediaCodec {

        @Implementation
        @Override
        protected void releaseOutputBuffer(int index, boolean render) {
            // The buffer is looked up before super releases its index.
            ByteBuffer out = getBuffer(false, index);
            super.releaseOutputBuffer(index, render);
            // fakeCodec is the codec from the registered CodecConfig; decoders other than
            // VideoCodec are passed over.
            Object codec = ReflectionHelpers.getField(this, "fakeCodec");
            if (codec instanceof VideoCodec) {
                ((VideoCodec) codec).release(out, render);
            }
        }
    }
}
