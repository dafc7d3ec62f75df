/*
 * Decodes the file behind a GifView away from the UI thread, first as an animated GIF and then as
 * a plain bitmap, and stores the result in the view's fields. The outcome goes back through a
 * runnable posted to the view's handler, which updates the page's GifLoadStatus.
 */
package com.draratro.motionshot.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draratro.common.gif.GifDecoder;

import java.io.InputStream;

import com.draratro.motionshot.Util.FileUtils;

final class GifLoadThread extends Thread {
    private GifView gifView;
    private final GifLoadStatus status;

    GifLoadThread(final GifView gifView, final GifLoadStatus status) {
        super();
        this.gifView = gifView;
        this.status = status;
    }

    @Override
    public final void run() {
        try {
            // try GIF.
            GifDecoder decoder = new GifDecoder();
            InputStream gifInput = gifView.openInputStream();
            decoder.read(gifInput);
            FileUtils.closeQuietly(gifInput);
            gifView.width = decoder.getWidth();
            gifView.height = decoder.getHeight();
            // A zero size counts as a failed GIF decode, so the thrown exception sends the file on
            // to the bitmap attempt.
            if (gifView.width == 0 || gifView.height == 0) {
                throw new Exception();
            }

            gifView.decoder = decoder;
            // Store time of the first frame.
            gifView.lastFrameTime = System.currentTimeMillis();
            gifView.handler.post(new LoadSuccessRunnable(this, status));
        } catch (Throwable ignore) {
            // Reached on any Throwable from the GIF attempt, including errors such as
            // OutOfMemoryError.
            try {

                // try usual bitmap.
                InputStream bitmapInput = gifView.openInputStream();
                // decodeStream returns null for data it cannot read; getWidth then throws, and the
                // error runnable is posted.
                final Bitmap bitmap = BitmapFactory.decodeStream(bitmapInput);
                FileUtils.closeQuietly(bitmapInput);
                gifView.width = bitmap.getWidth();
                gifView.height = bitmap.getHeight();
                gifView.bitmap = bitmap;
                gifView.handler.post(new LoadSuccessRunnable(this, status));
            } catch (Exception ignore2) {
                // none of those. give up.
                gifView.handler.post(new LoadErrorRunnable(this, status));
            }
        } finally {
            // Runs on every path, so the redraw and the cleared flag end onDraw's loading loop.
            gifView.postInvalidate();
            gifView.loading = false;
        }
    }
}
