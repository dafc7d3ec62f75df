/*
 * Opens a video in a VideoDecoder with this view as its listener and reports ready or error to the
 * FrameSink. start needs the TextureView's surface; until it exists startPending defers the start
 * to onSurfaceTextureAvailable. Each onFrameAvailable sets busy and starts a DecodeThread, and
 * frames arriving while busy or stopped are dropped. busy is cleared only by nextFrame, which also
 * asks the decoder for the next frame, so the sink paces decoding one frame at a time. released
 * guards every decoder call until an open succeeds.
 */
package com.draratro.motionshot.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.draratro.motionshot.Util.BillingConstants;

/**
 * Plays a video into its TextureView through a VideoDecoder and hands each decoded frame, read
 * back as a bitmap, to the frame sink on the UI thread. Times are in milliseconds here; the
 * decoder counts microseconds.
 */
public class DecoderView extends FrameLayout implements DecoderListener, TextureView.SurfaceTextureListener {
    TextureView textureView;
    /**
     * Both flags start true, so before a successful open isDecoding is false and decoder calls are
     * skipped.
     */
    boolean released = true;
    boolean stopped = true;
    int frameWidth;
    int frameHeight;
    FrameSink frameSink;
    long frameTime;
    private boolean busy;
    private boolean previewMode;
    private boolean startPending;
    private VideoDecoder decoder;

    public DecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Prepares the video; the sink hears onDecoderReady, or showErrorDialog when it cannot be read.
     */
    public final void open(Context context, Uri uri, FrameSink sink) {
        release();
        frameSink = sink;
        decoder = new VideoDecoder(context);
        boolean ready;
        try {
            // A RuntimeException from prepare counts as a failed prepare; released then stays true
            // and the sink gets showErrorDialog.
            ready = decoder.prepare(uri, this);
        } catch (RuntimeException e) {
            ready = false;
        }
        if (!ready) {
            sink.showErrorDialog();
            return;
        }
        released = false;
        // Fit the frame into the largest import size, keeping its aspect ratio.
        int width = decoder.getWidth();
        int height = decoder.getHeight();
        // Were the limits 800 x 800, a 1000 x 500 video gives min(1, min(0.8, 1.6)) = 0.8 and
        // frames of 800 x 400. The outer min with 1.0 never enlarges a video that already fits.
        double scale = Math.min(1.0, Math.min((double) BillingConstants.maxResolutionWidth / width,
                (double) BillingConstants.maxResolutionHeight / height));
        frameWidth = (int) (width * scale);
        frameHeight = (int) (height * scale);
        sink.onDecoderReady();
    }

    /**
     * Starts the codec on the texture's surface from the last seek position, as soon as the
     * surface exists.
     */
    public final void start() {
        if (released) {
            return;
        }
        // stopped is cleared even when the start is deferred, so isDecoding is already true and
        // startDecode calls nextFrame instead of starting again.
        stopped = false;
        if (textureView.isAvailable()) {
            startPending = false;
            try {
                // Each start wraps the TextureView's current SurfaceTexture in a new Surface.
                decoder.start(new Surface(textureView.getSurfaceTexture()));
            } catch (IllegalStateException e) {
                // The source can no longer be read or decoded.
                stopped = true;
                frameSink.showErrorDialog();
            }
        } else {
            startPending = true;
        }
    }

    /**
     * Decodes on from where the decoder stands; starts it when it is not running.
     */
    public final void startDecode() {
        if (isDecoding()) {
            nextFrame();
        } else {
            start();
        }
    }

    public final void stop() {
        if (!stopped && decoder != null) {
            decoder.stop();
        }
        stopped = true;
    }

    public final void seekTo(long millis) {
        if (!released) {
            // VideoDecoder counts microseconds, so 1500 ms becomes 1 500 000.
            decoder.seekTo(millis * 1000L);
        }
    }

    /**
     * Asks for the next frame; while previewing it comes after one frame interval, so the video
     * plays at its own pace.
     */
    public final void nextFrame() {
        // Clearing busy first lets onFrameAvailable accept the frame this call asks for.
        setBusy(false);
        if (!released) {
            if (previewMode) {
                decoder.postPumpDelayed(decoder.getFrameInterval());
            } else {
                decoder.pumpNow();
            }
        }
    }

    public final long getDuration() {
        // A released view reports 0; otherwise 4 200 000 µs becomes 4200 ms.
        return released ? 0 : decoder.getDuration() / 1000L;
    }

    /**
     * Decodes again from the given time, also after the end of the stream.
     */
    public final void restartAt(long millis) {
        seekTo(millis);
        start();
    }

    public final void restorePosition(long millis) {
        seekTo(millis);
    }

    public final void setStartMillis(long millis) {
        seekTo(millis);
    }

    public final void setPreviewMode(boolean preview) {
        previewMode = preview;
    }

    public final boolean isDecoding() {
        return !released && !stopped;
    }

    final void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * The sink runs on the UI thread, since it changes views.
     */
    final void deliverFrame(Bitmap bitmap, long time) {
        post(new DeliverFrameTask(this, bitmap, time));
    }

    private synchronized void release() {
        released = true;
        stopped = true;
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
    }

    @Override
    public void onFrameAvailable(long timeUs) {
        // A frame that arrives while the previous one is still being handed over is dropped, not
        // queued.
        if (stopped || busy) {
            return;
        }
        busy = true;
        frameTime = timeUs / 1000L;
        new DecodeThread(this).start();
    }

    @Override
    public void onEndOfStream() {
        // Setting stopped first makes DeliverFrameTask drop any frame still queued, and restartAt
        // can start the decoder again.
        stopped = true;
        post(new ResumePlaybackTask(this));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (startPending) {
            start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The decoder is stopped before the surface goes; returning true lets the TextureView
        // release the SurfaceTexture.
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
