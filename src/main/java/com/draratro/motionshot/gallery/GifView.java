/*
 * Shows one image file as either a static bitmap or an animated GIF; setPath must come before
 * load. load resets state and starts a GifLoadThread, which fills bitmap or decoder and clears
 * loading. While loading, onDraw keeps invalidating. After that it draws the bitmap at the origin,
 * or steps through the GIF frames by their delays and invalidates each pass so the animation keeps
 * running.
 */
package com.draratro.motionshot.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.draratro.common.gif.GifDecoder;
import com.draratro.motionshot.edit.DrawView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifView extends View {
    private Rect frameRect;
    private int frameIndex;
    private String path;
    Bitmap bitmap;
    GifDecoder decoder;
    boolean loading = false;
    /**
     * Image size, written by the loading thread.
     */
    int width, height;
    long lastFrameTime;
    /**
     * Created with the view, so posted runnables run on the looper of the thread that built it.
     */
    Handler handler = new Handler();

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context) {
        super(context);
    }

    /**
     * Returns null when no path is set or the file cannot be opened.
     */
    final InputStream openInputStream() {
        if (path != null) {
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException ignore) {
            }
        }
        return null;
    }

    public final void load(final GifLoadStatus status) {
        decoder = null;
        bitmap = null;
        loading = true;
        frameIndex = 0;
        // onDraw reuses this rect as the scaled target for each GIF frame.
        frameRect = new Rect();

        new GifLoadThread(this, status).start();
    }

    public final void setPath(final String path) {
        this.path = path;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (loading) {
            invalidate();
        } else if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else if (decoder != null) {
            long timestamp = System.currentTimeMillis();
            // Moves on once the current frame's delay has passed. With a 100 ms delay and
            // lastFrameTime 1000, a draw at 1101 advances the frame, and with 3 frames index 2
            // wraps to 0.
            if (lastFrameTime + decoder.getDelay(frameIndex) < timestamp) {
                lastFrameTime = timestamp;
                frameIndex++;
                if (frameIndex >= decoder.getFrameCount()) {
                    frameIndex = 0;
                }
            }
            Bitmap frame = decoder.getFrame(frameIndex);
            if (frame != null) {
                DrawView.computeDrawRect(frameRect, getContext(), canvas, decoder.getWidth(), decoder.getHeight());
                canvas.drawBitmap(frame, null, frameRect, null);
            }
            invalidate();
        }
    }
}
