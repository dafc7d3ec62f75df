/*
 * Re-encodes the GIF file at request.sourceUri into the output stream and reports progress after
 * each frame. The whole file is decoded with GifDecoder. The encoder gets its size, a frame rate
 * from frame count over durationMs, repeat count 0, and a size limit when tumblrLevel is positive.
 * Frames are then added until all are written, the task is cancelled, or addFrame returns false.
 * The encoder is finished and the input closed in finally, whatever happens.
 */
package com.draratro.motionshot.edit;

import android.content.Context;

import com.draratro.common.gif.GifDecoder;
import com.draratro.common.gif.GifEncoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class GifWriteTask extends SaveTask {
    public GifWriteTask(final MediaSaver saver, final Context context, final String mime, final int length) {
        super(saver, context, mime, length);
    }

    @Override
    public final boolean writeAnimation(final EditSettings request, final OutputStream output) {
        boolean result = true;
        // The first progress total is endFrame - startFrame, but the loop reports against the
        // decoded frame count.
        publishProgress(0, request.endFrame - request.startFrame);

        final GifEncoder encoder = new GifEncoder();
        FileInputStream input = null;
        try {
            GifDecoder decoder = null;
            try {
                decoder = new GifDecoder();
                input = new FileInputStream(request.sourceUri.getPath());
                decoder.read(input);
                final int width = decoder.getWidth();
                final int height = decoder.getHeight();
                final int frameCount = decoder.getFrameCount();

                encoder.setSize(width, height);
                // The +1 avoids division by zero when durationMs is 0. For example, 40 frames over
                // 8000 ms give 40000 / 8001 = 4.9994 frames per second.
                encoder.setFrameRate(frameCount * 1000f / (request.durationMs + 1L));
                encoder.setRepeat(0);
                if (this.tumblrLevel > 0) {
                    encoder.setSizeLimit(this.tumblrLevel, width, height, frameCount);
                }
                encoder.start(output, decoder.getFrame(0), decoder.getFrame(frameCount - 1));

                // The first false from addFrame ends the loop and leaves result false. cancelled
                // is checked before each frame, and a cancelled task keeps result true.
                for (int index = 0; index < frameCount && !this.cancelled && (result = encoder.addFrame(decoder.getFrame(index))); index++) {
                    publishProgress(index + 1, frameCount);
                }
            } catch (Exception e) {
                // Any exception while decoding or encoding marks the write as failed; finish still
                // runs in finally.
                result = false;
            }

        } finally {
            encoder.finish();
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) { }
            }
        }

        return result;
    }
}
