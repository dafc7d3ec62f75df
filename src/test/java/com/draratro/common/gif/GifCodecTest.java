package com.draratro.common.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GifCodecTest {

    /**
     * 200 colours scattered at random, so the compressed data grows past 4096 codes and the
     * decoder must follow the table resets.
     */
    private static Bitmap noise(long seed, int[] palette) {
        Random random = new Random(seed);
        Bitmap bitmap = Bitmap.createBitmap(96, 80, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 96; x++) {
                bitmap.setPixel(x, y, palette[random.nextInt(palette.length)]);
            }
        }
        return bitmap;
    }

    @Test
    public void framesComeBackExactlyWithTheirDelayFromALoopingGif() throws Exception {
        int[] palette = new int[200];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = 0xFF000000 | (i * 37 % 256) << 16 | (i * 91 % 256) << 8 | (i * 13 % 256);
        }
        Bitmap[] frames = { noise(1, palette), noise(2, palette), noise(3, palette) };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(96, 80);
        encoder.setFrameRate(8);
        encoder.setRepeat(0);
        encoder.start(out, frames[0], frames[2]);
        for (Bitmap frame : frames) {
            encoder.addFrame(frame);
        }
        encoder.finish();

        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(96, decoder.getWidth());
        assertEquals(80, decoder.getHeight());
        assertEquals(3, decoder.getFrameCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(130, decoder.getDelay(i));
            for (int y = 0; y < 80; y++) {
                for (int x = 0; x < 96; x++) {
                    assertEquals(frames[i].getPixel(x, y), decoder.getFrame(i).getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void aSizeLimitScalesTheFramesDown() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(200, 100);
        encoder.setSizeLimit(20000, 200, 100, 8);
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        encoder.start(out, frame, frame);
        encoder.addFrame(frame);
        encoder.finish();
        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream(out.toByteArray()));
        // 8 frames of 200 x 100 at a byte a pixel are 160000 bytes: each side shrinks by sqrt(1 / 8).
        assertEquals(70, decoder.getWidth());
        assertEquals(35, decoder.getHeight());
    }

    @Test
    public void aMissingOrForeignFileGivesNoFrames() {
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OPEN_ERROR, decoder.read(null));
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, decoder.read(new ByteArrayInputStream("\u00ff\u00d8JFIF".getBytes())));
        assertEquals(0, decoder.getWidth());
        assertEquals(0, decoder.getFrameCount());
    }
}
