package com.draratro.motionshot.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FileUtils;
import com.draratro.motionshot.engine.ImageConverter;

/**
 * This class shows a progress animation by blending frames loaded from a path
 * with the captured bitmap. The blend value is constant 1.
 */
public class AnalyzeProgressView extends RelativeLayout {

    /**
     * Views in this layout.
     */
    View rootView = null;// Root layout
    ImageView imageView = null;// Image view

    /**
     * Image size.
     */
    int width;
    int height;

    /**
     * Buffer.
     */
    byte[] fileBuffer;
    int[] colorBuffer;

    /**
     * Used for blending.
     */
    private byte[] originalBytes;
    /**
     * originalBytes and blendBuffer use 4 bytes per pixel, so a 100x50 image needs 20000 bytes; a
     * null blendBuffer means no image is set.
     */
    private byte[] blendBuffer;
    private int[] pixels;
    Bitmap bitmap = null;
    /**
     * Created on the constructing thread, so posted tasks run on that thread's looper.
     */
    private Handler handler;

    /**
     * Refresh.
     */
    public final void refreshFromFile(String path) {
        if (Runtime.getRuntime().availableProcessors() > 0) {
            // Loads on the calling thread; postInvalidate lets the redraw request come from any
            // thread.
            loadFromFile(path);
            postInvalidate();
        } else {
            new Thread(new SetProgressTextTask(this, path)).start();
        }
    }

    public AnalyzeProgressView(Context context) {
        super(context);
        initView(context);
    }

    public AnalyzeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnalyzeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Initialize layout view.
     *
     * @param context
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.analyze_progress_view, this);
        imageView = (ImageView) rootView.findViewById(R.id.progressImageView);
        handler = new Handler();
    }

    static void applyFrame(AnalyzeProgressView view, byte[] frame) {
        view.blendFrame(frame);
    }

    /**
     * Blends the given frame with the original image and updates the bitmap.
     *
     * @param from Buffer.
     */
    private synchronized void blendFrame(byte[] from) {
        // Synchronized with release(), so buffers cannot be nulled mid-blend; after release the
        // frame is ignored.
        if (blendBuffer != null) {
            ImageConverter.blend(blendBuffer, from, originalBytes, width, height, 1.0);
            for (int k = 0; k < width * height; k++) {
                // Pixel k occupies bytes 4k to 4k+3; pixel 2 uses bytes 8 to 11, with alpha at
                // byte 11.
                int alpha = blendBuffer[k * 4 + 3] & 0xFF;
                int blue = blendBuffer[k * 4 + 2] & 0xFF;
                int green = blendBuffer[k * 4 + 1] & 0xFF;
                int red = blendBuffer[k * 4] & 0xFF;
                pixels[k] = Color.argb(alpha, blue, green, red);
            }
            if (bitmap != null && (!bitmap.isRecycled())) {
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
            // The refresh is posted because this may run on a worker thread.
            handler.post(new PostRefreshRunnable(this));
        }
    }

    /**
     * Hide this view.
     */
    public final void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
        // After hide the buffers are gone; setPixels must run again before frames can be blended.
        release();
    }

    /**
     * Release resources.
     */
    public final synchronized void release() {
        if (imageView != null) {
            // The image view lets go of the bitmap before it is recycled, so it never draws a
            // recycled bitmap.
            imageView.setImageDrawable(null);
        }
        if (bitmap != null && (!bitmap.isRecycled())) {
            bitmap.recycle();
            bitmap = null;
        }
        colorBuffer = null;
        blendBuffer = null;
        originalBytes = null;
        fileBuffer = null;
        pixels = null;
    }

    /**
     * Show this view.
     */
    public final void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Handle the bitmap on a new thread.
     *
     * @param bitmap Bitmap to be drawn.
     */
    public final void loadBitmapAsync(Bitmap bitmap) {
        new Thread(new CopyBitmapPixelsTask(this, bitmap)).start();
    }

    /**
     * Load a frame from the given path and blend it with the original image.
     *
     * @param path
     */
    protected final void loadFromFile(String path) {
        // Frames arriving before setPixels or after release are dropped.
        if (blendBuffer == null) {
            return;
        }
        // Any Throwable is swallowed, and the previously blended image stays shown.
        try {
            // Holds the lock setPixels takes when replacing fileBuffer, so this call sees one
            // consistent buffer.
            synchronized (this) {
                FileUtils.readFile(fileBuffer, path, 4 * width * height);
            }
            blendFrame(fileBuffer);
        } catch (Throwable t) {
        }
    }

    /**
     * Set original image data.
     *
     * @param pixels Pixels.
     * @param width Image width.
     * @param height Image height.
     */
    public final void setPixels(int[] pixels, int width, int height) {
        try {
            // Copied so later changes by the caller do not alter the blend source.
            this.pixels = pixels.clone();
            this.width = width;
            this.height = height;
            bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            // Initialize a buffer for blending
            originalBytes = new byte[4 * width * height];
            for (int j = 0; j < width * height; j++) {
                int c = this.pixels[j];
                // Copy each pixel with ARGB (= int 4bytes => byte 1 * 4 bytes) value from this.pixels into byte array originalBytes.
                originalBytes[j * 4] = (byte) Color.red(c);
                originalBytes[j * 4 + 1] = (byte) Color.green(c);
                originalBytes[j * 4 + 2] = (byte) Color.blue(c);
                originalBytes[j * 4 + 3] = (byte) Color.alpha(c);
            }
            // The blend target starts as a copy of the original image.
            blendBuffer = originalBytes.clone();
            synchronized (this) {
                this.fileBuffer = new byte[4 * this.width * this.height];
            }
            handler.post(new LayoutPreviewTask(this));
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // On out-of-memory the fields set so far remain, a collection is requested and no
            // preview is laid out.
            System.gc();
        }
    }
}
