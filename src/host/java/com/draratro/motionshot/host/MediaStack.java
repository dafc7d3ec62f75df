/*
 * Shadows MediaExtractor so that a track's raw bytes read as fixed-size frames with timestamps.
 * selectTrack derives the sample size and the frame duration from the track's format.
 * readSampleData limits each read to one sample, and getSampleTime and seekTo convert between the
 * parent's per-track byte read position and microseconds. selectTrack must run before
 * getSampleTime, which divides by sampleSize.
 */
package com.draratro.motionshot.host;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * The device media stack's part of the host: Robolectric's extractor hands out a track's bytes;
 * this cuts them into the track's samples, one frame of width x height x 4 bytes each (the raw
 * RGBA that VideoCodec decodes), gives each sample its time at the track's frame rate and lets
 * the extractor seek to a time. Registered in robolectric.properties.
 */
@Implements(MediaExtractor.class)
public class MediaStack extends ShadowMediaExtractor {
    private int sampleSize;
    /**
     * The default is 33333 microseconds, one frame at 30 fps by integer division; it stays in use
     * when the track's format has no frame rate.
     */
    private long frameUs = 1000000 / 30;

    /**
     * Each test starts with no tracks, as Robolectric's own extractor does.
     */
    @Resetter
    public static void reset() {
        ShadowMediaExtractor.reset();
    }

    @Implementation
    @Override
    protected void selectTrack(int index) {
        super.selectTrack(index);
        MediaFormat format = getTrackFormat(index);
        // Four bytes per pixel: a 640 x 480 track gives samples of 1228800 bytes.
        sampleSize = format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT) * 4;
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // Integer division: 24 fps gives 41666 microseconds per frame.
            frameUs = 1000000 / format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        // The slice starts at offset and is sampleSize long, so the parent can copy at most one
        // frame into it.
        return super.readSampleData(buffer.slice(offset, sampleSize), offset);
    }

    @Implementation
    protected long getSampleTime() {
        int[] positions = field("trackSampleReadPositions");
        // The parent's read position for the selected track is a byte count. Dividing it by
        // sampleSize gives the frame index, and multiplying by frameUs gives microseconds: 2457600
        // bytes read of 1228800-byte samples at 33333 microseconds gives 66666.
        return positions[(Integer) field("selectedTrackIndex")] / sampleSize * frameUs;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int[] positions = field("trackSampleReadPositions");
        // Negative times clamp to 0, and the time rounds down to a whole frame; the mode is
        // ignored. For example, 50000 microseconds at 33333 per frame lands on frame 1, which is
        // byte 1228800.
        positions[(Integer) field("selectedTrackIndex")] = (int) (Math.max(0, timeUs) / frameUs) * sampleSize;
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            // Reads ShadowMediaExtractor's private fields by name; a missing field surfaces as
            // IllegalStateException.
            Field field = ShadowMediaExtractor.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
