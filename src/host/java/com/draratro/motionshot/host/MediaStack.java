package com.draratro.motionshot.host;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.lang.reflect.Field;

/**
 * The device media stack's part of the host: Robolectric's extractor hands out a track's samples
 * (of the codec's 512-byte buffers); this gives each sample its time at the track's frame rate
 * and lets the extractor seek to a time. Registered in robolectric.properties.
 */
@Implements(MediaExtractor.class)
public class MediaStack extends ShadowMediaExtractor {
    private static final int SAMPLE_SIZE = 512;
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
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameUs = 1000000 / format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
    }

    @Implementation
    protected long getSampleTime() {
        int[] positions = field("trackSampleReadPositions");
        return positions[(Integer) field("selectedTrackIndex")] / SAMPLE_SIZE * frameUs;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int[] positions = field("trackSampleReadPositions");
        positions[(Integer) field("selectedTrackIndex")] = (int) (Math.max(0, timeUs) / frameUs) * SAMPLE_SIZE;
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field field = ShadowMediaExtractor.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
