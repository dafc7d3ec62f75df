/*
 * Robolectric tests that drive RecordActivity through its dialogs, camera preview, focus, strobe
 * overlay, burst recording and frame analysis, and check which activity it starts next. The
 * helpers build synthetic frames sized to the open preview and push them through the shadow
 * camera's preview callback. shoot presses the shutter, confirms focus, feeds frames and presses
 * again. waitForEditor then polls uiState until it leaves Analyzing and peeks at the started
 * intent. dump and analyseDump skip the camera: they write a frame folder with info.json and pass
 * its path as the "dump" extra. Tests share the App launch helpers, its settings and the
 * AppSession singleton.
 */
package com.draratro.motionshot.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.motionshot.App;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Frames;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageStatus;
import com.draratro.motionshot.Util.StorageUtils;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.gallery.ImageGridActivity;
import com.draratro.motionshot.host.Compositor;
import com.draratro.motionshot.host.Start;
import com.draratro.motionshot.setting.GuideActivity;
import com.draratro.motionshot.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Uses a default step of 12 pixels per frame, the same step the burst test passes to shoot
     * explicitly.
     */
    private static Frames frames(RecordActivity activity) {
        return frames(activity, 12);
    }

    /**
     * Sizes the synthetic frames to the camera's current preview size, so it is only called after
     * launchReady has opened the preview; step is how far the subject moves between frame indices.
     */
    private static Frames frames(RecordActivity activity, int step) {
        return new Frames(activity.preview.getPreviewSize().width, activity.preview.getPreviewSize().height, step);
    }

    /**
     * Hands data to whatever preview callback the activity registered on its camera, as if the
     * camera had delivered that frame.
     */
    static void frame(RecordActivity activity, byte[] data) {
        shadowOf(activity.preview.camera).invokePreviewCallback(data);
    }

    /**
     * Reports a successful autofocus on the preview's own camera, with Start.idle before and after
     * it, as the other helpers do around every event.
     */
    private static void focus(RecordActivity activity) throws Exception {
        Start.idle(100);
        shadowOf(activity.preview.camera).invokeAutoFocusCallback(true, activity.preview.camera);
        Start.idle(100);
    }

    /**
     * Shutter, focus, then frames whose subject moves step pixels each until the second press;
     * returns when the analysis ended.
     */
    static Intent shoot(RecordActivity activity, int count, int step) throws Exception {
        // The first press starts the burst and the second press below ends it; focus must be
        // confirmed before frames count.
        activity.findViewById(R.id.buttonShoot).performClick();
        Start.idle(100);
        focus(activity);
        // Frame i places the subject i*step pixels along, so a step of 0 yields identical frames,
        // which is what the still-burst test relies on.
        Frames frames = frames(activity, step);
        for (int i = 0; i < count; i++) {
            frame(activity, frames.nv21(i));
            // Frames are spaced in wall-clock time: 14 frames at about 90 ms each plus the 1000 ms
            // wait below give more than the 1000 ms duration the burst test asserts.
            Thread.sleep(70);
            Start.idle(20);
        }
        Thread.sleep(1000);
        activity.findViewById(R.id.buttonShoot).performClick();
        return waitForEditor(activity);
    }

    public static Intent waitForEditor(RecordActivity activity) throws Exception {
        // Polls at most 100 times with 100 ms idles, about ten seconds, and stops as soon as
        // uiState leaves Analyzing. peek leaves the intent queued, and the result is null when the
        // analysis ended in a dialog instead of the editor.
        for (int i = 0; i < 100 && activity.uiState == RecordState.Analyzing; i++) {
            Start.idle(100);
        }
        return shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTermsWhoseOkOpensTheGuide() throws Exception {
        // A fresh launch shows the splash and the terms dialog; OK starts the guide for result
        // with request code 5964 and writes first_launch as false, because the assert reads it
        // with a default of true.
        RecordActivity activity = (RecordActivity) App.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutSplash).getVisibility());
        App.click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(5964, guide.requestCode);
        assertFalse(App.settings().getBoolean("first_launch", true));
    }

    @Test
    public void firstLaunchTermsCancelFinishes() throws Exception {
        // Declining the terms finishes the activity without starting anything.
        RecordActivity activity = (RecordActivity) App.launch();
        App.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallInProgressShowsTheGuardAndRelaunchesOnceAfterIt() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // With the phone off hook, the guard dialog replaces the normal layout, so the shutter
        // button is never inflated.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        RecordActivity activity = (RecordActivity) App.launch();
        assertTrue(App.dialog().isShowing());
        assertNull(activity.findViewById(R.id.buttonShoot));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The 2.5 s sleep plus idle lets the call-state change reach the activity; it then
        // finishes and restarts itself, and the second null read proves it started exactly once.
        Thread.sleep(2500);
        Start.idle(100);
        assertTrue(activity.isFinishing());
        assertEquals(RecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theCallGuardOkFinishesAndACallEndingAfterItStartsNothing() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call shows the same guard; after OK and onDestroy, a later call ending must
        // not relaunch the activity.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        RecordActivity activity = (RecordActivity) App.launch();
                App.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Thread.sleep(2500);
        Start.idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePreviewOpensAndATouchFocusesThere() throws Exception {
        RecordActivity activity = App.launchReady();
        assertEquals(RecordState.Ready, activity.uiState);
        assertTrue(activity.preview.isCameraReady());
        assertTrue(shadowOf(activity.preview.camera).isPreviewing());
        // Touches the preview at (100, 120); the x coordinate is later read back from the touch
        // point's width field.
        activity.preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 120, 0));
        assertEquals(FocusState.Focusing, activity.preview.getFocusState());
        Start.idle(100);
        assertEquals(100, activity.preview.getTouchPoint().width);
        focus(activity);
        // After the autofocus success, the state, the notification text, the focus image and the
        // focusLocked flag all report the lock.
        assertEquals(FocusState.Focused, activity.preview.getFocusState());
        assertEquals(activity.getString(R.string.record_focus_locked), activity.focusNotification.getText().toString());
        assertEquals(View.VISIBLE, activity.focusImage.getVisibility());
        assertTrue(activity.focusLocked);
    }

    @Test
    public void theFocusKeyFocusesTheCentre() throws Exception {
        RecordActivity activity = App.launchReady();
        // The hardware focus key starts focusing without any touch point; only the state change is
        // checked here.
        activity.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
        assertEquals(FocusState.Focusing, activity.preview.getFocusState());
        focus(activity);
        assertEquals(FocusState.Focused, activity.preview.getFocusState());
    }

    @Test
    public void theStrobeOverlayReceivesExtractedObjects() throws Exception {
        RecordActivity activity = App.launchReady();
        Frames frames = frames(activity);
        // Built with a 10000-pixel step and kept as empty; five of these are sent 250 ms apart
        // before the moving frames, and the later corner check expects nothing extracted there.
        byte[] empty = new Frames(frames.width, frames.height, 10000).nv21(1);
        for (int i = 0; i < 5; i++) {
            frame(activity, empty);
            Thread.sleep(250);
        }
        // Indices 3 to 6 keep the subject moving 12 pixels per frame; the 400 ms gaps give the
        // processor time to extract each object.
        for (int i = 3; i < 7; i++) {
            frame(activity, frames.nv21(i));
            Thread.sleep(400);
        }
        // The registered preview callback is the PreviewFrameProcessor, whose analyzer keeps the
        // extracted object bitmaps in order.
        PreviewFrameProcessor strobe = (PreviewFrameProcessor) activity.preview.previewCallback;
        Bitmap object = (Bitmap) strobe.analyzer.getBitmapList().get(0);
        // The first object is opaque just inside the subject of frame 3 and transparent at the
        // top-right corner of the frame.
        assertEquals(255, Color.alpha(object.getPixel(frames.left(3) + 4, frames.top() + 4)));
        assertEquals(0, Color.alpha(object.getPixel(frames.width - 4, 4)));
        // Some objects later the trail shows the earlier ones, on the subject's row only.
        assertEquals(View.VISIBLE, activity.preview.overlayTexture.getVisibility());
        Bitmap overlay = Compositor.surfaceOf(activity.preview.overlayTexture);
        // Maps a frame row just inside the subject to the overlay's scale: with a frame 120 high,
        // top 40 and an overlay 240 high, row is 240*48/120 = 96.
        int row = overlay.getHeight() * (frames.top() + 8) / frames.height;
        int drawn = 0;
        for (int x = 0; x < overlay.getWidth(); x++) {
            drawn += Color.alpha(overlay.getPixel(x, row)) > 0 ? 1 : 0;
            // Row 2 lies above the subject, so it must stay fully transparent at every x while the
            // subject's row has at least one drawn pixel.
            assertEquals(0, Color.alpha(overlay.getPixel(x, 2)));
        }
        assertTrue(drawn > 0);
    }

    @Test
    public void theStrobeSettingOffHidesTheOverlay() throws Exception {
        // Starts from a fresh process and commits the preference before launching, so the activity
        // reads it as off at startup; then there is no overlay and no preview callback.
        App.freshProcess();
        App.settings().edit().putBoolean("preview_strobe", false).commit();
        RecordActivity activity = App.launchReady();
        assertEquals(View.GONE, activity.preview.overlayTexture.getVisibility());
        assertNull(activity.preview.previewCallback);
    }

    @Test
    public void theShutterRecordsABurstAndTheEditorOpensOnTheResult() throws Exception {
        RecordActivity activity = App.launchReady();
        // 14 frames moving 12 pixels each; the editor intent carries imageFormat 17 and a duration
        // above 1000 ms.
        Intent editor = shoot(activity, 14, 12);
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(17, editor.getIntExtra("imageFormat", 0));
        assertTrue(editor.getLongExtra("duration", 0) > 1000);
        File folder = StorageUtils.getCurrentOrDefaultDir(activity);
        // Every recorded frame was written as a non-empty sclip.input.file.N in the current
        // storage folder.
        for (int i = 0; i < activity.frameCount; i++) {
            assertTrue(new File(folder, "sclip.input.file." + i).length() > 0);
        }
        assertEquals(14, activity.frameCount);
        // The analysis keeps 12 of the 14 recorded frames in the clip result held by AppSession.
        assertEquals(12, AppSession.getInstance().getClipResult().frameNum);
        assertEquals(RecordState.Analyzed, activity.uiState);
    }

    @Test
    public void aStillBurstShowsTheAnalysisErrorWhoseOkReturnsToReady() throws Exception {
        RecordActivity activity = App.launchReady();
        // A step of 0 gives a burst with no motion, which opens no editor and shows the analysis
        // error message instead.
        assertNull(shoot(activity, 14, 0));
        assertEquals(activity.getString(R.string.analyze_error_message), shadowOf(App.dialog()).getMessage().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RecordState.Ready, activity.uiState);
    }

    @Test
    public void theCameraKeyStartsTheBurstAndTheTimeLimitEndsItWithAFullBar() throws Exception {
        RecordActivity activity = App.launchReady();
        final List<Integer> progress = new ArrayList<Integer>();
        // Swaps the controller's progress view by reflection for one that only records each value
        // set; the list is final so the anonymous subclass can use it.
        App.setField(activity.recordController, "mRecordProgressView", new RecordProgressView(activity) {
            @Override
            public void setProgress(int value) {
                progress.add(value);
            }
        });
        // The camera key starts the burst like the shutter; the first frame after focus puts the
        // activity in Recording.
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        focus(activity);
        Frames frames = frames(activity);
        frame(activity, frames.nv21(0));
        assertEquals(RecordState.Recording, activity.uiState);
        // 8.1 seconds pass
        long started = System.currentTimeMillis() - 8100;
        // Both the activity and the controller hold their own start time, so both are backdated;
        // otherwise one of them would still measure from the real start.
        App.setField(activity, "recordStartTime", started);
        App.setField(activity.recordController, "startTime", started);
        // Clearing drops earlier progress values, so get(0) below is the value set by the frame
        // that ends the recording, 1000, a full bar.
        progress.clear();
        frame(activity, frames.nv21(1));
        assertEquals(RecordState.Analyzing, activity.uiState);
        assertEquals(Integer.valueOf(1000), progress.get(0));
        // Lets the analysis finish before the test returns.
        waitForEditor(activity);
    }

    /**
     * A folder of frames as the debug dump gives it: info.json and sclip.input.file.N.
     */
    public static File dump(int width, int count, int... missing) throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("dump").toFile();
        // Height is width*3/4 and the step is width/20; for width 160 that is 120 rows and 8
        // pixels per frame.
        Frames frames = new Frames(width, width * 3 / 4, width / 20);
        for (int i = 0; i < count; i++) {
            Frames.write(dir, i, frames.nv21(i));
        }
        // Missing files are deleted after all frames are written, so info.json still reports the
        // full count.
        for (int m : missing) {
            new File(dir, "sclip.input.file." + m).delete();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "info.json"))) {
            // Duration is 66 ms per frame, 924 ms for 14 frames and 1320 ms for 20.
            out.write(("{\"width\":" + width + ",\"height\":" + width * 3 / 4 + ",\"frameCount\":" + count + ",\"duration\":" + count * 66
                    + ",\"isExposureLocked\":false,\"imageFormat\":17}").getBytes("UTF-8"));
        }
        return dir;
    }

    public static RecordActivity analyseDump(int width, int count, int... missing) throws Exception {
        RecordActivity activity = App.launchReady();
        // A new intent with the dump path starts the analysis at once, with no camera frames; the
        // assert checks that it began before returning.
        activity.onNewIntent(new Intent().putExtra("dump", dump(width, count, missing).getPath()));
        assertEquals(RecordState.Analyzing, activity.uiState);
        return activity;
    }

    @Test
    public void theDumpExtraAnalysesItsFolderAndOpensTheEditor() throws Exception {
        RecordActivity activity = analyseDump(160, 14);
        Intent editor = waitForEditor(activity);
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the duration from info.json unchanged, 14*66 = 924 ms.
        assertEquals(14 * 66, editor.getLongExtra("duration", 0));
        assertEquals(12, AppSession.getInstance().getClipResult().frameNum);
    }

    @Test
    public void tooFewFramesShowTheAnalysisErrorWhoseOkReturnsToReady() throws Exception {
        // Five frames are too few for the analysis, which ends with the error dialog and no
        // editor.
        RecordActivity activity = analyseDump(160, 5);
        assertNull(waitForEditor(activity));
        assertEquals(activity.getString(R.string.analyze_error_title), shadowOf(App.dialog()).getTitle().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RecordState.Ready, activity.uiState);
    }

    /**
     * File 7 is read by the first of two threads after its sixth file, so it keeps frames 1, 3, 5
     * and the other thread 2..18: 12 frames of 20.
     */
    @Test
    public void aPartialFailureAsksAndYesOpensTheEditorWithTheShorterDuration() throws Exception {
        RecordActivity activity = analyseDump(160, 20, 7);
        // waitForEditor returns null because the warning dialog stops at a question, which leaves
        // the started-activity queue empty until Yes is pressed.
        assertNull(waitForEditor(activity));
        assertEquals(activity.getString(R.string.analyze_warning_title), shadowOf(App.dialog()).getTitle().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // Evaluated left to right this is 1320*12 = 15840, divided by 16 = 990 ms, shorter than
        // the dump's 1320 ms.
        assertEquals(20 * 66 * 12 / 16, editor.getLongExtra("duration", 0));
        assertEquals(RecordState.Analyzed, activity.uiState);
    }

    @Test
    public void aPartialFailureNoReturnsToReady() throws Exception {
        // Same partial dump; No returns to Ready and starts nothing.
        RecordActivity activity = analyseDump(160, 20, 7);
        waitForEditor(activity);
        App.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(RecordState.Ready, activity.uiState);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backDuringAnalysisAsksAndOkCancelsIt() throws Exception {
        // 640-pixel frames, 480 high with a 32-pixel step, and 40 of them keep the analysis
        // running long enough for Back to arrive during it.
        RecordActivity activity = analyseDump(640, 40);
        Start.idle(50);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.record_analyzing_back_title), shadowOf(App.dialog()).getTitle().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        // After OK no editor starts, and the extra idle gives the cancelled analysis time to bring
        // the state back to Ready.
        assertNull(waitForEditor(activity));
        Start.idle(500);
        assertEquals(RecordState.Ready, activity.uiState);
    }

    /**
     * The check itself needs a device without storage; here the dialog it leads to is shown.
     */
    @Test
    public void theStorageDialogNamesTheSpaceNeededAndOkFinishes() throws Exception {
        RecordActivity activity = App.launchReady();
        // showStorageError is private, so it is called by reflection with the status the
        // free-space check would return.
        java.lang.reflect.Method show = RecordActivity.class.getDeclaredMethod("showStorageError", StorageStatus.class);
        show.setAccessible(true);
        show.invoke(activity, StorageStatus.NO_ENOUGH_SPACE);
        // The literal message ties this test to the default English strings.
        assertEquals("Not enough free space. At least 500 MB are needed.", shadowOf(App.dialog()).getMessage().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageIsMissingWithoutAFolderAndOkWithRoom() throws Exception {
        // A null folder and a folder that does not exist both count as no media, while the app's
        // own storage under Robolectric has room.
        assertEquals(StorageStatus.NO_MEDIA, AppUtils.checkFreeSpace(null));
        assertEquals(StorageStatus.NO_MEDIA, AppUtils.checkFreeSpace(new File("/no/such/folder")));
        assertEquals(StorageStatus.OK, AppUtils.checkStorage(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aDisabledCameraShowsTheNoCameraDialogWhoseOkFinishes() throws Exception {
        DevicePolicyManager policy = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        android.content.ComponentName admin = new android.content.ComponentName(RuntimeEnvironment.getApplication(), "Admin");
        // The component must be an active admin before setCameraDisabled takes effect; launching
        // then shows the no-camera dialog.
        shadowOf(policy).setActiveAdmin(admin);
        policy.setCameraDisabled(admin, true);
        RecordActivity activity = App.launchReady();
        assertEquals(activity.getString(R.string.record_nocamera_title), shadowOf(App.dialog()).getTitle().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastSavedImageShowsAsThumbnailAndATapAsksToViewIt() throws Exception {
        RecordActivity activity = App.launchReady();
        File saved = new File(StorageUtils.getPicturesOutputDir(activity), "Motion_Shot_1.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            // A 64 by 48 JPEG is written into the pictures folder and registered in MediaStore by
            // its file path, so the activity can find it as the latest image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, saved.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Refreshing the Ready UI reloads the thumbnail; the asserted width of 16 is a quarter of
        // the 64-pixel source.
        activity.updateRecordUi(RecordState.Ready);
        assertEquals(View.VISIBLE, activity.albumThumbLayout.getVisibility());
        ImageView thumb = (ImageView) activity.findViewById(R.id.imageViewAlbumThumb);
        assertEquals(16, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        activity.albumThumbLayout.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The fresh provider gives the single inserted row id 1, and the view intent names that
        // content URI and the JPEG type.
        assertEquals("content://media/external/images/media/1", view.getData().toString());
        assertEquals("image/jpeg", view.getType());
    }

    @Test
    public void theMenuButtonOpensSettingsAndTheVideoButtonTheVideoGallery() throws Exception {
        RecordActivity activity = App.launchReady();
        // Settings open for result with request code 5967; the video button then opens the gallery
        // with mode "video".
        activity.findViewById(R.id.imageViewMenu).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(5967, settings.requestCode);
        activity.findViewById(R.id.imageViewVideo).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("video", gallery.getStringExtra("mode"));
    }

    @Test
    public void theModeSelectorOpensOnTheModeButtonAndClosesOnSelectOrFinish() throws Exception {
        RecordActivity activity = App.launchReady();
        View modes = activity.findViewById(R.id.imageViewSomcMenu);
        assertEquals(View.VISIBLE, modes.getVisibility());
        // Pressing the mode button tints its drawable with a colour filter, and releasing it
        // clears the tint and opens the selector.
        modes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotNull(((ImageView) modes).getDrawable().getColorFilter());
        modes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(((ImageView) modes).getDrawable().getColorFilter());
        assertTrue(activity.modeSelector.isOpened());
        assertEquals(RecordState.ModeSelect, activity.uiState);
        // While the selector is open the state is ModeSelect and the button row is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativeLayoutButtons).getVisibility());
        // Selecting "motionshot" closes the selector and returns to Ready, and the finish listener
        // then finishes the activity.
        new ModeSelectListener(activity).onModeSelect("motionshot");
        assertFalse(activity.modeSelector.isOpened());
        assertEquals(RecordState.Ready, activity.uiState);
        new ModeFinishListener(activity).onModeFinish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOverheatWarningStopsTheCameraAndItsOkFinishes() throws Exception {
        RecordActivity activity = App.launchReady();
        // After a() is called on the listener, the test expects the high-temperature message and a
        // camera that is no longer ready.
        new CallbackListener(activity).a();
        assertEquals(activity.getString(R.string.record_reaching_high_temperatures),
                shadowOf(App.dialog()).getMessage().toString());
        assertFalse(activity.preview.isCameraReady());
        // After 2.1 s of idle the mode selector container is visible again, and OK on the dialog
        // finishes the activity.
        Start.idle(2100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modeselector_container).getVisibility());
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
