/*
 * Robolectric tests of VideoImportActivity, the screen where a video is seeked, recorded as
 * frames, analysed and handed to the editor. video() registers generated frames for a gallery URI
 * with ShadowMediaExtractor, so decoding that URI yields frames of an orange subject moving over a
 * still background. start() builds any activity, registers edit screens and idles around showing
 * its surfaces. waitForStart() polls for the next started activity, and importFromGrid() opens the
 * import from the record screen's video grid. The tests follow the mode through Preview, Pause,
 * Recording, Analyzing and Analyzed and check the frame files, the controls, shared and unreadable
 * videos, and the dialogs for analysis results and back.
 */
package com.draratro.motionshot.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.draratro.motionshot.App;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Frames;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.StorageUtils;
import com.draratro.motionshot.edit.BaseEditActivity;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.edit.EditActivityTest;
import com.draratro.motionshot.edit.SportsEditActivity;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.engine.SClipFrame;
import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.gallery.GalleryTest;
import com.draratro.motionshot.gallery.ImageGridActivity;
import com.draratro.motionshot.host.Compositor;
import com.draratro.motionshot.host.Start;
import com.draratro.motionshot.record.RecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoImportTest {

    @After
    public void closeEditors() {
        EditActivityTest.closeAll();
    }

    /**
     * A 320 x 180 video of the given frames at 15 fps, as the device's media stack holds it: the
     * test frames, whose orange subject moves step pixels a frame over the still background.
     */
    static Uri video(int frames, int step) throws Exception {
        Uri uri = GalleryTest.video(1000);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 180);
        // The duration is in microseconds: 120 frames × 1,000,000 / 15 = 8,000,000 µs, the 8000 ms
        // the import reports, and 30 frames give 2000 ms.
        format.setLong(MediaFormat.KEY_DURATION, frames * 1000000L / 15);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        Frames pictures = new Frames(320, 180, step);
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        // Frames are concatenated in order as RGBA, 320 × 180 × 4 bytes each.
        for (int i = 0; i < frames; i++) {
            samples.write(pictures.rgba(i));
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), format,
                samples.toByteArray());
        return uri;
    }

    static byte[] frame(File folder, int index) throws Exception {
        // Frame files are named by index under the folder the recording writes to.
        return Files.readAllBytes(new File(folder, "sclip.input.file." + index).toPath());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Edit screens are registered with EditActivityTest before idling so they can be closed
        // after the test.
        if (activity instanceof BaseEditActivity) {
            EditActivityTest.opened((BaseEditActivity) activity);
        }
        Start.idle(50);
        // Surfaces are shown between two idles: the first lets the layout run, the second lets
        // drawing reach the surfaces.
        Compositor.showSurfaces(activity.getWindow().getDecorView());
        Start.idle(500);
        return activity;
    }

    static Intent waitForStart(Activity activity) throws InterruptedException {
        // peek leaves the queue intact while polling up to 200 × 100 ms; the final get removes the
        // intent and returns null if none came.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Start.idle(100);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Touches land at half the view's height and at the given x, with down time and event time
        // both set to now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /**
     * The video grid of the record screen opens the import for the tapped video.
     */
    static VideoImportActivity importFromGrid(int frames) throws Exception {
        RecordActivity record = App.launchReady();
        // The video is registered after the launch, with the subject moving 2 px a frame.
        video(frames, 2);
        record.findViewById(R.id.imageViewVideo).performClick();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        Start.idle(500);
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        return start(VideoImportActivity.class, shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void aVideoFromTheGridIsSeekedRecordedAnalysedAndOpensTheEditor() throws Exception {
        VideoImportActivity video = importFromGrid(120);
        assertEquals(ActivityMode.Preview, video.importState);
        // 120 frames at 15 fps give 8000 ms.
        assertEquals(8000, video.durationMillis);
        assertTrue(video.decoderView.isDecoding());
        assertTrue(EditActivityTest.orange(Compositor.surfaceOf(video.previewTexture)) > 0);
        // A lift past the bar's end stops at the end of the clip.
        DecodeSeekView bar = video.seekView;
        // A lift 100 px past the bar's right end must not put the position beyond the clip's
        // duration.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() + 100f);
        assertTrue(bar.positionMs <= video.durationMillis);
        // Seek to the middle of the bar.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        // Pressing the bar pauses the preview; releasing at half width then targets about 4000 of
        // the 8000 ms, within 300.
        assertEquals(ActivityMode.Pause, video.importState);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        Start.idle(100);
        assertEquals(4000, video.targetMillis, 300);
        video.findViewById(R.id.imageButtonVideoNext).performClick();
        assertEquals(ActivityMode.Recording, video.importState);
        // The target is kept now, because the recording that follows can move it.
        long target = video.targetMillis;
        Intent editor = waitForStart(video);
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is told imageFormat 1, the RGBA frames written below.
        assertEquals(1, editor.getIntExtra("imageFormat", 0));
        assertEquals(ActivityMode.Analyzed, video.importState);
        // The frames of the 4 seconds after the target were written as RGBA: the subject moves.
        assertTrue(video.frameCount >= 60);
        // Each frame file holds 320 × 180 × 4 bytes; frames 0 and 1 differ because the subject
        // moves 2 px between them.
        File folder = StorageUtils.getCurrentOrDefaultDir(video);
        assertEquals(320 * 180 * 4, frame(folder, 0).length);
        assertFalse(Arrays.equals(frame(folder, 0), frame(folder, 1)));
        Bitmap first = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        // Loading frame 0 into an ARGB_8888 bitmap shows the orange subject, so the bytes are in
        // the expected order.
        first.copyPixelsFromBuffer(ByteBuffer.wrap(frame(folder, 0)));
        assertTrue(EditActivityTest.orange(first) > 0);
        // The clip result holds two frames fewer than were recorded.
        assertEquals(video.frameCount - 2, AppSession.getInstance().getClipResult().frameNum);
        assertTrue(target >= 3700);
        // The editor opened from the forwarded intent must draw the subject once it has settled.
        assertTrue(EditActivityTest.orange(EditActivityTest.settled(EditActivityTest.open(EditActivity.class, editor))) > 0);
    }

    @Test
    public void holdingRewindStepsTheTargetBackAndStepStopsOnAFrame() throws Exception {
        VideoImportActivity video = importFromGrid(120);
        // 1500 ms of playback moves the target past 500 ms, so a rewind has room to go back.
        Start.idle(1500);
        long before = video.targetMillis;
        assertTrue(before > 500);
        View rewind = video.findViewById(R.id.imageButtonRewind);
        // Holding rewind for a second pauses the preview and steps the target back; 600 ms after
        // the lift the preview resumes.
        touch(rewind, MotionEvent.ACTION_DOWN, 1);
        Start.idle(1000);
        touch(rewind, MotionEvent.ACTION_UP, 1);
        assertEquals(ActivityMode.Pause, video.importState);
        assertTrue(video.targetMillis < before);
        Start.idle(600);
        assertEquals(ActivityMode.Preview, video.importState);
        View step = video.findViewById(R.id.imageButtonForward);
        // Holding step moves the target once and then holds it: the value after 300 ms is
        // unchanged 300 ms later.
        touch(step, MotionEvent.ACTION_DOWN, 1);
        Start.idle(300);
        long held = video.targetMillis;
        Start.idle(300);
        assertEquals(held, video.targetMillis);
        touch(step, MotionEvent.ACTION_UP, 1);
        Start.idle(700);
        // After the step is lifted, no analysis is running and the preview has resumed.
        assertFalse(video.analyzing);
        assertEquals(ActivityMode.Preview, video.importState);
        // A hold that the system cancels ends as a lift does.
        touch(rewind, MotionEvent.ACTION_DOWN, 1);
        // After the cancel, seeking is off again and the preview resumes, as after a lift.
        touch(rewind, MotionEvent.ACTION_CANCEL, 1);
        Start.idle(700);
        assertFalse(video.seekEnabled);
        assertEquals(ActivityMode.Preview, video.importState);
    }

    @Test
    public void aVideoSharedWithTheAppOpensTheImport() throws Exception {
        App.launchReady();
        Uri uri = video(30, 2);
        // A share intent carries the video in EXTRA_STREAM; its 30 frames give 2000 ms.
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri)
                .setClass(RuntimeEnvironment.getApplication(), VideoImportActivity.class);
        VideoImportActivity video = start(VideoImportActivity.class, share);
        assertEquals(uri, video.videoUri);
        assertEquals(2000, video.durationMillis);
        assertEquals(ActivityMode.Preview, video.importState);
    }

    @Test
    public void tooFewFramesRecordAgainFromTheTargetWithoutAnalysis() throws Exception {
        // A 4-frame clip gives too few frames: no editor starts, the mode returns to Preview and
        // no frames are kept.
        VideoImportActivity video = importFromGrid(4);
        video.findViewById(R.id.imageButtonVideoNext).performClick();
        Start.idle(1500);
        assertNull(shadowOf(video).getNextStartedActivity());
        assertEquals(ActivityMode.Preview, video.importState);
        assertEquals(0, video.frameCount);
    }

    @Test
    public void aVideoThatCannotBeReadShowsTheErrorWhoseOkFinishes() throws Exception {
        App.launchReady();
        // No track is registered for this URI, so reading fails; the error dialog's OK finishes
        // the import.
        Intent open = new Intent(Intent.ACTION_VIEW).putExtra("uri", "content://media/external/video/media/77")
                .setClass(RuntimeEnvironment.getApplication(), VideoImportActivity.class);
        VideoImportActivity video = start(VideoImportActivity.class, open);
        assertEquals(video.getString(R.string.gallery_io_error_video), shadowOf(App.dialog()).getMessage().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(video.isFinishing());
    }

    /**
     * Builds an analysis result of the given number of frames at 320 × 180, naming frame i "fg." +
     * i and "in." + i, with the other values left at zero or null.
     */
    private static SClipResult result(int frames) {
        ArrayList<SClipFrame> list = new ArrayList<SClipFrame>();
        for (int i = 0; i < frames; i++) {
            list.add(new SClipFrame("fg." + i, 0, 0, 0, null, 0, 0, "in." + i));
        }
        return new SClipResult(null, list, 320, 180, true);
    }

    /**
     * What the analysis answers is shown: an error, or a partial failure that can go on or back.
     */
    @Test
    public void analysisFailuresShowTheirDialogs() throws Exception {
        VideoImportActivity video = importFromGrid(120);
        // The state is set directly to Analyzing with 60 recorded frames, and the record
        // controller's private params field is filled through App.setField, so the listener can be
        // called without running an analysis.
        video.frameCount = 60;
        video.importState = ActivityMode.Analyzing;
        AnalyzeParams params = new AnalyzeParams();
        params.colorType = RSColorType.ABGR_8888;
        App.setField(video.recordController, "params", params);
        // A null result shows the error dialog, whose OK returns to the preview.
        new VideoAnalyzeListener(video).onAnalysisFinished(null);
        assertEquals(video.getString(R.string.analyze_error_title), shadowOf(App.dialog()).getTitle().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        Start.idle(500);
        assertEquals(ActivityMode.Preview, video.importState);

        video.importState = ActivityMode.Analyzing;
        // 30 frames returned out of 60 recorded is a partial failure: the warning dialog's
        // negative button goes back to the preview.
        AppSession.getInstance().setClipResult(result(30));
        new VideoAnalyzeListener(video).onAnalysisFinished(AppSession.getInstance().getClipResult());
        assertEquals(video.getString(R.string.analyze_warning_title), shadowOf(App.dialog()).getTitle().toString());
        App.click(DialogInterface.BUTTON_NEGATIVE);
        Start.idle(500);
        assertEquals(ActivityMode.Preview, video.importState);

        video.importState = ActivityMode.Analyzing;
        // The same partial result, confirmed with the positive button, goes on to start the
        // editor.
        new VideoAnalyzeListener(video).onAnalysisFinished(result(30));
        App.click(DialogInterface.BUTTON_POSITIVE);
        Intent editor = shadowOf(video).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void backWhileAnalysingAsksAndOkReturnsToThePreview() throws Exception {
        VideoImportActivity video = importFromGrid(120);
        video.findViewById(R.id.imageButtonVideoNext).performClick();
        // Polls up to 100 × 20 ms until the analysis has begun, so back is pressed during it.
        for (int i = 0; i < 100 && video.importState != ActivityMode.Analyzing; i++) {
            Start.idle(20);
        }
        video.onBackPressed();
        assertEquals(video.getString(R.string.record_analyzing_back_title), shadowOf(App.dialog()).getTitle().toString());
        // OK on the back dialog stops the analysis and returns to the preview without starting the
        // editor.
        App.click(DialogInterface.BUTTON_POSITIVE);
        Start.idle(1500);
        assertEquals(ActivityMode.Preview, video.importState);
        assertNull(shadowOf(video).getNextStartedActivity());
    }
}
