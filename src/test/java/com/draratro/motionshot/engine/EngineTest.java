/*
 * Runs ImageAnalyzer and PreviewAnalyzer on synthetic frames from Frames, then checks what the
 * listeners receive and the SClipResult they return. Each analyzer test writes frames to a temp
 * directory with writeFrames and builds params with analyzer. The analyze helper then forces
 * memory or file mode through reflection and blocks on the Listener's latch before any field is
 * read. checkFrames matches each kept frame's rectangle, centre, source path and mask against
 * Frames' own geometry, and the background against Frames' luma. The preview test feeds NV21
 * arrays with a pause after each one and counts extractions and resets.
 */
package com.draratro.motionshot.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Frames;
import com.draratro.motionshot.video.RSColorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Shared generator: its width and height (96 by 64) size the params and every row-major pixel
     * index below, and its step field is used to recover file numbers from rectangles.
     */
    private final Frames frames = new Frames(96, 64, 6);

    /**
     * Collects what the analyzer reports.
     */
    static class Listener implements ImageAnalyzerListener {
        /**
         * Both onEnd and onCancel count this down, so one await covers either way the analysis can
         * finish; the other fields are only read after that await returns.
         */
        final CountDownLatch done = new CountDownLatch(1);
        SClipResult result;
        boolean ended, cancelled;
        int[] basePixels;
        int lastProgress;

        /**
         * Keeps the array reference, so the size check in the first test compares its length with
         * width times height.
         */
        public void onStart(int[] pixels, int width, int height) {
            basePixels = pixels;
        }

        /**
         * Both progress callbacks write the same field, so tests see whichever value was reported
         * last by either path.
         */
        public void onProgress(String path, int progress, boolean updatePreview) {
            lastProgress = progress;
        }

        public void onProgressBitmap(Bitmap bitmap, int progress, boolean updatePreview) {
            lastProgress = progress;
        }

        public void onEnd(SClipResult result) {
            this.result = result;
            ended = true;
            done.countDown();
        }

        public void onCancel() {
            cancelled = true;
            done.countDown();
        }
    }

    /**
     * YUV_420 runs get NV21 bytes and the other types get RGBA, written as files 0 to count - 1;
     * the tests below rely on these being named sclip.input.file.<i> in dir.
     */
    private File writeFrames(int count, RSColorType type) throws Exception {
        File dir = Files.createTempDirectory("frames").toFile();
        for (int i = 0; i < count; i++) {
            Frames.write(dir, i, type == RSColorType.YUV_420 ? frames.nv21(i) : frames.rgba(i));
        }
        return dir;
    }

    private ImageAnalyzer analyzer(File dir, int count, RSColorType type, Listener listener) {
        AnalyzeParams params = new AnalyzeParams();
        params.width = frames.width;
        params.height = frames.height;
        params.frameCount = count;
        // Only YUV_420 runs are marked exposure-unlocked; every other colour type is analysed as
        // exposure-locked.
        params.isExposureLocked = type != RSColorType.YUV_420;
        params.cacheDir = dir;
        params.colorType = type;
        return new ImageAnalyzer(RuntimeEnvironment.getApplication(), params, listener);
    }

    private Listener analyze(File dir, int count, RSColorType type, boolean memory) throws Exception {
        Listener listener = new Listener();
        ImageAnalyzer analyzer = analyzer(dir, count, type, listener);
        // hasCacheOnMemory is private, so reflection sets it before startAnalyze; true keeps
        // results as bitmaps, false leaves bmp null and writes files that argbOf reads back.
        Field cache = ImageAnalyzer.class.getDeclaredField("hasCacheOnMemory");
        cache.setAccessible(true);
        cache.setBoolean(analyzer, memory);
        analyzer.startAnalyze();
        // A 30 second bound: if neither onEnd nor onCancel fires, the test fails here rather than
        // hanging.
        assertTrue(listener.done.await(30, TimeUnit.SECONDS));
        return listener;
    }

    /**
     * Frame i of the result is input file i + 1; its mask must hold the subject and nothing else.
     */
    private void checkFrames(SClipResult result, int count, boolean memory, File dir) throws Exception {
        // Identity, not equality: the result given to onEnd must be the very object the session
        // stores.
        assertTrue(result == AppSession.getInstance().getClipResult());
        result.removeFailedFrames();
        // The first and last inputs never yield a frame, so 12 files give 10 frames, and frame i
        // comes from file i + 1.
        assertEquals(count - 2, result.frameNum);
        for (int i = 0; i < result.frameNum; i++) {
            SClipFrame frame = result.fgFrames.get(i);
            int file = i + 1;
            assertEquals(frames.left(file), frame.fgRect.left);
            assertEquals(frames.top(), frame.fgRect.top);
            assertEquals(frames.size(), frame.fgRect.width());
            assertEquals(frames.size(), frame.fgRect.height());
            // The centre x may be off by one from left + size / 2, since the delta is 1.
            assertEquals(frames.left(file) + frames.size() / 2, frame.cx, 1);
            assertEquals(new File(dir, "sclip.input.file." + file).getPath(), frame.originPath);
            int[] argb = memory ? pixels(frame.bmp) : argbOf(frame.path);
            // Two pixels in from the subject's top-left corner must be opaque and red-dominant,
            // while the pixel at (2, 2) near the image corner must be fully transparent.
            int inside = argb[(frames.top() + 2) * frames.width + frames.left(file) + 2];
            assertEquals(255, Color.alpha(inside));
            assertTrue(Color.red(inside) > 200 && Color.blue(inside) < 100);
            assertEquals(0, Color.alpha(argb[2 * frames.width + 2]));
        }
        // Unlike the foreground masks, the background must be opaque at every pixel.
        int[] background = memory ? pixels(result.bgBmp) : argbOf(result.bg_path);
        for (int i = 0; i < background.length; i++) {
            assertEquals(255, Color.alpha(background[i]));
        }
        // Picks a pixel inside the subject in frame count / 2 (frame 6 when count is 12), so the
        // background must have recovered the scene there; its green value must be within 3 of
        // Frames' luma.
        int where = (frames.top() + 2) * frames.width + frames.left(count / 2) + 2;
        assertEquals(frames.backgroundLuma(where % frames.width, where / frames.width), Color.green(background[where]), 3);
    }

    /**
     * Copies the bitmap row by row with stride equal to its width, matching the y * width + x
     * indexing used above.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return argb;
    }

    /**
     * The output files hold bytes B, G, R, A.
     */
    private static int[] argbOf(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        int[] argb = new int[bytes.length / 4];
        for (int i = 0; i < argb.length; i++) {
            // Masking with 0xFF turns signed bytes into 0 to 255, so a stored byte of -1 becomes
            // 255 rather than -1.
            argb[i] = Color.argb(bytes[i * 4 + 3] & 0xFF, bytes[i * 4 + 2] & 0xFF, bytes[i * 4 + 1] & 0xFF,
                    bytes[i * 4] & 0xFF);
        }
        return argb;
    }

    @Test
    public void cameraFramesInMemorySeparateSubjectFromBackground() throws Exception {
        File dir = writeFrames(12, RSColorType.YUV_420);
        Listener listener = analyze(dir, 12, RSColorType.YUV_420, true);
        assertTrue(listener.ended);
        // Progress is expected to end at exactly 1000.
        assertEquals(1000, listener.lastProgress);
        assertEquals(frames.width * frames.height, listener.basePixels.length);
        checkFrames(listener.result, 12, true, dir);
    }

    @Test
    public void importedFramesInFileModeSeparateSubjectFromBackground() throws Exception {
        File dir = writeFrames(11, RSColorType.ABGR_8888);
        Listener listener = analyze(dir, 11, RSColorType.ABGR_8888, false);
        // In file mode no frame keeps a bitmap, so checkFrames reads the pixels from frame.path
        // instead.
        assertNull(listener.result.fgFrames.get(0).bmp);
        checkFrames(listener.result, 11, false, dir);
    }

    /**
     * With two threads, thread 0 reads the odd files. A file missing up to the sixth ends that
     * thread; a later one keeps what it read before.
     */
    @Test
    public void aMissingFrameDropsItsThreadEarlyButOnlyTheRestLate() throws Exception {
        File early = writeFrames(14, RSColorType.YUV_420);
        new File(early, "sclip.input.file.3").delete();
        SClipResult result = analyze(early, 14, RSColorType.YUV_420, true).result;
        result.removeFailedFrames();
        // The file number is recovered as (left - 4) / step, so an even value means the frame came
        // from an even-numbered input file.
        assertEquals(6, result.frameNum);
        for (SClipFrame frame : result.fgFrames) {
            assertEquals(0, (frame.fgRect.left - 4) / frames.step % 2);
        }

        File late = writeFrames(14, RSColorType.YUV_420);
        new File(late, "sclip.input.file.9").delete();
        result = analyze(late, 14, RSColorType.YUV_420, true).result;
        result.removeFailedFrames();
        List<Integer> files = new ArrayList<Integer>();
        for (SClipFrame frame : result.fgFrames) {
            files.add((frame.fgRect.left - 4) / frames.step);
        }
        // With file 9 gone, files 1 to 8 survive, and after that only the even files 10 and 12
        // remain.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 10, 12), files);
    }

    @Test
    public void cancelEndsWithOnCancelInsteadOfAResult() throws Exception {
        File dir = writeFrames(12, RSColorType.YUV_420);
        Listener listener = new Listener();
        ImageAnalyzer analyzer = analyzer(dir, 12, RSColorType.YUV_420, listener);
        // Cancelling before the start still releases the latch, through onCancel alone; onEnd must
        // never run.
        analyzer.cancelAnalyze();
        analyzer.startAnalyze();
        assertTrue(listener.done.await(30, TimeUnit.SECONDS));
        assertTrue(listener.cancelled);
        assertFalse(listener.ended);
    }

    /**
     * The preview learns its background from the first frames, then extracts the subject; a
     * scene that changed as a whole resets it.
     */
    @Test
    public void previewExtractsTheMovingObjectAndResetsOnASceneChange() throws Exception {
        PreviewAnalyzer analyzer = new PreviewAnalyzer(frames.width, frames.height);
        final List<Bitmap> extracted = new ArrayList<Bitmap>();
        final int[] resets = { 0 };
        analyzer.setListener(new PreviewAnalyzer.OnPreviewAnalyzeListener() {
            public void OnExtractedObject(Bitmap bitmap) {
                // Stores a copy, so later assertions read the pixels exactly as they were
                // delivered.
                extracted.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            }

            public void OnResetExtraction() {
                resets[0]++;
            }
        });
        // The two extra generators share the frame size but take different third arguments: five
        // frames from empty seed the background, and frame 0 of still must produce an object.
        Frames still = new Frames(frames.width, frames.height, 0);
        byte[] empty = new Frames(frames.width, frames.height, 100).nv21(1);
        for (int i = 0; i < 5; i++) {
            feed(analyzer, empty);
        }
        // After the first five frames nothing has been extracted.
        assertTrue(extracted.isEmpty());
        // The sixth frame yields exactly one bitmap and moves the index to 1; inside the subject
        // it is opaque, near the top-right corner it is transparent.
        feed(analyzer, still.nv21(0));
        assertEquals(1, extracted.size());
        assertEquals(1, analyzer.getCurrentIndex());
        int[] argb = pixels(extracted.get(0));
        assertEquals(255, Color.alpha(argb[(still.top() + 2) * frames.width + still.left(0) + 2]));
        assertEquals(0, Color.alpha(argb[2 * frames.width + frames.width - 3]));

        // Every byte is set to 250, so the whole frame changes at once; this must count one reset,
        // return the index to 0 and clear the first bitmap slot.
        byte[] bright = new byte[empty.length];
        java.util.Arrays.fill(bright, (byte) 250);
        feed(analyzer, bright);
        assertEquals(1, resets[0]);
        assertEquals(0, analyzer.getCurrentIndex());
        assertNull(analyzer.getBitmapList().get(0));
        analyzer.release();
    }

    private static void feed(PreviewAnalyzer analyzer, byte[] frame) throws InterruptedException {
        analyzer.addFrame(frame);
        // addFrame returns before processing finishes, so each feed waits 300 ms before the
        // assertions run.
        Thread.sleep(300);
    }
}
