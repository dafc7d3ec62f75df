/*
 * Callback that DecoderView calls from open and from its posted tasks; VideoFrameCallback
 * implements it for the import screen.
 */
package com.draratro.motionshot.video;

import android.graphics.Bitmap;

/**
 * Receives the decoder view's events on the UI thread; times in milliseconds.
 */
interface FrameSink {
    void onDecoderReady();

    void onFrameDecoded(Bitmap bitmap, long time);

    /**
     * The video reached its end.
     */
    void onResumePlayback();

    void showErrorDialog();
}
