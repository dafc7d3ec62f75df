/*
 * Robolectric tests of the editor. Each test opens an EditActivity, or a SportsEditActivity, on a
 * clip that RecordActivityTest records from a dump and analyses. The tests then drive the editor
 * with built touch events and clicks and check the effect state, the drawn picture through a count
 * of orange subject pixels, the saved files with their MediaStore rows, the share and store
 * intents, and the dialogs. Waits are fixed Start.idle times or bounded polls. Each opened editor
 * is kept in a static list so that @After can stop its drawing timer.
 */
package com.draratro.motionshot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import com.draratro.common.gif.GifDecoder;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.StorageUtils;
import com.draratro.motionshot.setting.SettingActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.draratro.motionshot.App;
import com.draratro.motionshot.R;
import com.draratro.motionshot.host.Compositor;
import com.draratro.motionshot.host.Start;
import com.draratro.motionshot.record.RecordActivity;
import com.draratro.motionshot.record.RecordActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Records (through the debug dump) 14 frames of 320 x 240 and opens the editor the record
     * screen asks for.
     */
    public static <T extends BaseEditActivity> T open(Class<T> type, Intent intent) throws Exception {
        // setup runs the activity through create, start and resume. The first short idle comes
        // before Compositor.showSurfaces is given the window's views, and the longer one gives the
        // first picture time to be drawn.
        T editor = opened(Robolectric.buildActivity(type, intent).setup().get());
        Start.idle(50);
        Compositor.showSurfaces(editor.getWindow().getDecorView());
        Start.idle(600);
        return editor;
    }

    /**
     * Static so that the static helpers can register editors; closeAll empties it after each test.
     */
    private static final List<BaseEditActivity> editors = new ArrayList<>();

    /**
     * Returns its argument so the call can wrap a build chain.
     */
    public static <T extends BaseEditActivity> T opened(T editor) {
        editors.add(editor);
        return editor;
    }

    /**
     * An animation left playing goes on drawing into the frame that all editors share, so each
     * test stops those of the editors it opened.
     */
    @After
    public void closeEditors() {
        closeAll();
    }

    public static void closeAll() {
        for (BaseEditActivity editor : editors) {
            // Each editor's timer is stopped before the list is cleared, so the next test starts
            // with no animation drawing into the shared frame.
            editor.drawView.stopTimer();
        }
        editors.clear();
    }

    static EditActivity open() throws Exception {
        // 320 is the frame width and 14 the frame count, as the doc comment of the two-argument
        // open states.
        RecordActivity record = RecordActivityTest.analyseDump(320, 14);
        return open(EditActivity.class, RecordActivityTest.waitForEditor(record));
    }

    static Bitmap picture(BaseEditActivity editor) {
        return Compositor.surfaceOf(editor.drawView);
    }

    /**
     * Pixels of the subject's orange in the picture.
     */
    public static int orange(Bitmap picture) {
        // Every second pixel in each direction is sampled, so the count is about a quarter of the
        // orange area. The thresholds accept the colour Frames.rgba gives its subject and reject
        // any grey, where red, green and blue are equal.
        int count = 0;
        for (int y = 0; y < picture.getHeight(); y += 2) {
            for (int x = 0; x < picture.getWidth(); x += 2) {
                int c = picture.getPixel(x, y);
                count += Color.red(c) > 200 && Color.blue(c) < 120 && Color.green(c) > 120 ? 1 : 0;
            }
        }
        return count;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and meta state is 0; each call obtains a new
        // event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View view, float x, float y) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // The 700 ms idle gives the view's handlers time to apply the tap before the caller reads
        // the effect.
        Start.idle(700);
    }

    static Rect rect(Object view, String name) throws Exception {
        Class<?> type = view.getClass();
        // getDeclaredField sees only one class, so the search climbs through superclasses until it
        // finds the field. A name found nowhere ends in a NullPointerException once the climb
        // passes Object.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (Rect) field.get(view);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    static void choose(BaseEditActivity editor, int button) throws InterruptedException {
        // A down event alone on the open button opens the effect list, as
        // theEffectListOpensAndClosesAndATapTogglesThePanels shows through the EFFECT state.
        touch(editor.effectOpenButton, MotionEvent.ACTION_DOWN, 1, 1);
        Start.idle(400);
        editor.findViewById(button).performClick();
        Start.idle(300);
        // The wait for the render loop comes before the last, longer idle, so the caller sees the
        // picture of the new effect.
        drawn(editor);
        Start.idle(900);
    }

    /**
     * Waits until the render loop has drawn what it was given.
     */
    static void drawn(BaseEditActivity editor) throws InterruptedException {
        DrawView view = editor.drawView;
        // Polls every 100 ms, for at most 100 rounds or about 10 s, while surfaceReady is set or
        // an animation is still pending.
        for (int i = 0; i < 100 && (view.surfaceReady || view.nextAnim != null || view.pendingAnim != null); i++) {
            Start.idle(100);
        }
    }

    /**
     * Waits until the picture stops changing and returns a copy of it.
     */
    public static Bitmap settled(BaseEditActivity editor) throws InterruptedException {
        drawn(editor);
        // Copies are compared because picture returns the surface's own bitmap, which goes on
        // changing.
        Bitmap last = picture(editor).copy(Bitmap.Config.ARGB_8888, false);
        // Up to 20 comparisons 150 ms apart; a picture that never holds still is returned as last
        // seen after about 3 s.
        for (int i = 0; i < 20; i++) {
            Start.idle(150);
            Bitmap now = picture(editor).copy(Bitmap.Config.ARGB_8888, false);
            if (now.sameAs(last)) {
                return now;
            }
            last = now;
        }
        return last;
    }

    static int resourceOf(View image) {
        // Reads, through the drawable's Robolectric shadow, the resource id it was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theEditorOpensOnTheClipAndDrawsIt() throws Exception {
        EditActivity editor = open();
        assertTrue(editor.visible);
        Bitmap picture = picture(editor);
        // More than 100 sampled orange pixels means the subject is drawn, not just the background.
        assertTrue(orange(picture) > 100);
        // The picture keeps the clip's 4:3 over the screen's height.
        assertEquals(editor.drawView.getHeight() * 4 / 3, editor.drawView.getWidth());
        assertEquals(EffectType.NORMAL, BaseEditActivity.currentEffect.effect);
    }

    @Test
    public void eachEffectRendersFromTheClipWhenTapped() throws Exception {
        EditActivity editor = open();
        // The three arrays run in parallel: button i selects types[i] and should show selected[i]
        // as its pressed image.
        int[] buttons = { R.id.imageViewFadeIn, R.id.imageViewFadeOut, R.id.imageViewStripeV, R.id.imageViewStripeH,
                R.id.imageViewGrid, R.id.imageViewDisappear, R.id.imageViewAnimation, R.id.imageViewLoopanim,
                R.id.imageViewFadeanim, R.id.imageViewNormal };
        EffectType[] types = { EffectType.FADEIN, EffectType.FADEOUT, EffectType.STRIPE_V, EffectType.STRIPE_H,
                EffectType.GRID, EffectType.DISAPPEAR, EffectType.ANIMATION, EffectType.LOOPANIM, EffectType.FADEANIM,
                EffectType.NORMAL };
        int[] selected = { R.drawable.effect_open_fadein_sl, R.drawable.effect_open_fadeout_sl,
                R.drawable.effect_stripe_v_pr, R.drawable.effect_stripe_h_pr, R.drawable.effect_grid_pr,
                R.drawable.effect_open_remove_pr, R.drawable.effect_open_animation1_pr,
                R.drawable.effect_open_animation2_pr, R.drawable.effect_open_animation3_pr,
                R.drawable.effect_open_standard_sl };
        Bitmap last = picture(editor).copy(Bitmap.Config.ARGB_8888, false);
        for (int i = 0; i < buttons.length; i++) {
            choose(editor, buttons[i]);
            assertEquals(types[i], BaseEditActivity.currentEffect.effect);
            assertEquals(selected[i], resourceOf(editor.findViewById(buttons[i])));
            Bitmap picture = picture(editor);
            // Each choice must change the picture from the previous one, so an effect that draws
            // nothing new fails here.
            assertFalse(types[i].name(), picture.sameAs(last));
            if (types[i] == EffectType.DISAPPEAR) {
                // DISAPPEAR removes the moving subject, so no orange is left; every other effect
                // keeps some.
                assertEquals(0, orange(picture));
            } else {
                assertTrue(types[i].name(), orange(picture) > 0);
            }
            last = picture.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    @Test
    public void theEffectListOpensAndClosesAndATapTogglesThePanels() throws Exception {
        EditActivity editor = open();
        touch(editor.effectOpenButton, MotionEvent.ACTION_DOWN, 1, 1);
        Start.idle(400);
        assertEquals(EditMode.EFFECT, editor.state);
        assertEquals(View.VISIBLE, editor.effectCloseButton.getVisibility());
        touch(editor.effectCloseButton, MotionEvent.ACTION_DOWN, 1, 1);
        Start.idle(400);
        assertEquals(EditMode.MAIN, editor.state);
        assertEquals(View.VISIBLE, editor.effectOpenButton.getVisibility());
        // A click on the drawing toggles between PREVIEW, with the faders hidden, and MAIN.
        editor.drawView.performClick();
        Start.idle(400);
        assertEquals(EditMode.PREVIEW, editor.state);
        assertEquals(View.INVISIBLE, editor.faderLayout.getVisibility());
        editor.drawView.performClick();
        Start.idle(400);
        assertEquals(EditMode.MAIN, editor.state);
        assertEquals(View.VISIBLE, editor.faderLayout.getVisibility());
    }

    @Test
    public void theObjectCountFaderChangesTheStep() throws Exception {
        EditActivity editor = open();
        View fader = editor.findViewById(R.id.surfaceViewObjCount);
        int before = orange(picture(editor));
        Rect plus = rect(fader, "plusRect");
        tap(fader, plus.centerX(), plus.centerY());
        // The plus tap leaves a step of 2, and from there the two minus taps reach 4, so minus
        // raises the step.
        assertEquals(2, BaseEditActivity.currentEffect.frameStep);
        int after = 0;
        // Polls up to 30 times 100 ms until more orange appears, since a smaller step draws more
        // copies of the subject.
        for (int i = 0; i < 30 && (after = orange(picture(editor))) <= before; i++) {
            Start.idle(100);
        }
        assertTrue(after > before);
        Rect minus = rect(fader, "minusRect");
        tap(fader, minus.centerX(), minus.centerY());
        tap(fader, minus.centerX(), minus.centerY());
        assertEquals(4, BaseEditActivity.currentEffect.frameStep);
    }

    @Test
    public void theTimeRangeSliderNarrowsTheFrames() throws Exception {
        EditActivity editor = open();
        View slider = editor.findViewById(R.id.surfaceViewTimeAdjust);
        float y = slider.getHeight() / 2f;
        // A down at x 2 grabs the slider's left end and switches the editor to TIME.
        touch(slider, MotionEvent.ACTION_DOWN, 2, y);
        Start.idle(50);
        assertEquals(EditMode.TIME, editor.state);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y);
        Start.idle(800);
        // Dragging the left end to the middle of the 14 frames moves the start to about 6, within
        // 1, while the end stays at 11.
        assertEquals(6, BaseEditActivity.currentEffect.startFrame, 1);
        assertEquals(11, BaseEditActivity.currentEffect.endFrame);
        assertNotEquals("", editor.startTimeText.toString());
        // A fade out from an alpha below its step count still ends at 0.
        editor.timeRangeFader.alpha = 5;
        editor.timeRangeFader.startFade(200, Direction.OUT);
        Thread.sleep(500);
        assertEquals(0, editor.timeRangeFader.alpha);
    }

    /**
     * Faders built from code alone draw once their surface is there; a fresh grid has no selection.
     */
    @Test
    public void fadersBuiltInCodeDrawAndAFreshGridHasNoSelection() throws Exception {
        EditActivity editor = open();
        // A null SurfaceTexture with a 200 x 600 size is enough to make these faders draw.
        new ObjectSpeedFaderView(editor).onSurfaceTextureAvailable(null, 200, 600);
        new ObjectVolumeFaderView(editor).onSurfaceTextureAvailable(null, 200, 600);
        assertFalse(new com.draratro.motionshot.edit.grid.GridLayout().hasSelection());
    }

    /**
     * Animation effects show the flip button; it turns the object-count fader into the speed one.
     */
    @Test
    public void theFlipShowsTheSpeedFaderWhosePlusSpeedsUpWithTheFigureMoving() throws Exception {
        EditActivity editor = open();
        // Debug billing state 1 unlocks the animation effects, so the speed fader can be used.
        App.settings().edit().putInt("debug_billing_state", 1).commit();
        choose(editor, R.id.imageViewLoopanim);
        VerticalFaderLayout faders = editor.faderLayout;
        assertEquals(View.VISIBLE, editor.findViewById(R.id.frameFaderCtrlButton).getVisibility());
        touch(faders.objCountButton, MotionEvent.ACTION_DOWN, 1, 1);
        Start.idle(1000);
        assertEquals(FaderMode.SPEED, faders.faderMode);
        assertEquals(View.VISIBLE, faders.objSpeedFader.getVisibility());
        assertEquals(View.VISIBLE, faders.objSpeedButton.getVisibility());
        // The fader now shown needs its surface, or its plusRect is not laid out.
        Compositor.showSurfaces(faders);
        Start.idle(100);
        Rect plus = rect(faders.objSpeedFader, "plusRect");
        touch(faders.objSpeedFader, MotionEvent.ACTION_DOWN, plus.centerX(), plus.centerY());
        int figure = faders.objSpeedFader.figureFrame;
        Thread.sleep(300);
        // While plus is held, the figure moves within 300 ms.
        assertNotEquals(figure, faders.objSpeedFader.figureFrame);
        touch(faders.objSpeedFader, MotionEvent.ACTION_UP, plus.centerX(), plus.centerY());
        Start.idle(500);
        // Releasing plus applies one step, from 1.0 to 1.1.
        assertEquals(1.1f, BaseEditActivity.currentEffect.speed, 0.001f);
        // A press that a parent cancels stops the figure and leaves the speed.
        touch(faders.objSpeedFader, MotionEvent.ACTION_DOWN, plus.centerX(), plus.centerY());
        touch(faders.objSpeedFader, MotionEvent.ACTION_CANCEL, plus.centerX(), plus.centerY());
        Start.idle(100);
        figure = faders.objSpeedFader.figureFrame;
        Thread.sleep(300);
        assertEquals(figure, faders.objSpeedFader.figureFrame);
        assertEquals(1.1f, BaseEditActivity.currentEffect.speed, 0.001f);
    }

    @Test
    public void theStripeAndGridFadersChangeTheirCounts() throws Exception {
        EditActivity editor = open();
        choose(editor, R.id.imageViewStripeV);
        // The stripe fader became visible with the effect and needs its surface before its rects
        // can be read.
        Compositor.showSurfaces(editor.faderLayout);
        Start.idle(100);
        View stripes = editor.findViewById(R.id.stripeFaderView);
        assertEquals(View.VISIBLE, stripes.getVisibility());
        Rect minus = rect(stripes, "minusRect");
        tap(stripes, minus.centerX(), minus.centerY());
        // One minus tap gives 2 columns, and the grid settings then hold 6 columns.
        assertEquals(2, BaseEditActivity.currentEffect.columns);
        assertEquals(6, BaseEditActivity.currentEffect.gridSettings.col);
        choose(editor, R.id.imageViewGrid);
        Compositor.showSurfaces(editor.faderLayout);
        Start.idle(100);
        View grid = editor.findViewById(R.id.gridFaderView);
        Rect plus = rect(grid, "plusRect");
        tap(grid, plus.centerX(), plus.centerY());
        assertEquals(3, BaseEditActivity.currentEffect.spacing);
        // One plus tap on the grid fader gives a spacing of 3 and a grid of 9 cells.
        assertEquals(9, BaseEditActivity.currentEffect.gridSettings.row * BaseEditActivity.currentEffect.gridSettings.col);
    }

    @Test
    public void draggingAStripeMovesItsFrame() throws Exception {
        EditActivity editor = open();
        choose(editor, R.id.imageViewStripeV);
        // The effect list is closed first, so the drawing gets the drag and settled compares full
        // pictures.
        touch(editor.effectCloseButton, MotionEvent.ACTION_DOWN, 1, 1);
        Start.idle(400);
        Bitmap before = settled(editor);
        View view = editor.drawView;
        // With 7 stripes, width / 14 is the middle of the first one.
        float x = view.getWidth() / 14f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 6 px every 20 ms drag 30 px to the left, and the up event ends at the same
        // place.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x - i * 6, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 30, y, 0));
        Start.idle(300);
        com.draratro.motionshot.edit.grid.GridLayout layout = BaseEditActivity.currentEffect.gridSettings;
        // Only the first cell takes an offset; the second keeps 0.
        assertTrue(layout.cells.get(0).state.offset.x > 0);
        assertEquals(0, layout.cells.get(1).state.offset.x);
        Bitmap after = settled(editor);
        int changedFirst = 0, changedSecond = 0;
        for (int py = 0; py < after.getHeight(); py += 4) {
            // The first stripe is sampled up to 4 px short of its edge, and the second 4 px past
            // it, so border pixels count for neither.
            for (int px = 0; px < after.getWidth() / 7 - 4; px += 4) {
                changedFirst += after.getPixel(px, py) != before.getPixel(px, py) ? 1 : 0;
                changedSecond += after.getPixel(px + after.getWidth() / 7 + 4, py) != before.getPixel(px + after.getWidth() / 7 + 4, py) ? 1 : 0;
            }
        }
        assertTrue(changedFirst > 0);
        assertEquals(0, changedSecond);
    }

    static String toast() {
        // The toast uses its own layout, so its text is read from toastTextView.
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView))
                .getText().toString();
    }

    static File saved(String extension) {
        // Returns the first file in the pictures output folder with the extension, or null when
        // none has it.
        File[] files = StorageUtils.getPicturesOutputDir(RuntimeEnvironment.getApplication()).listFiles();
        for (File file : files) {
            if (file.getName().endsWith(extension)) {
                return file;
            }
        }
        return null;
    }

    static Cursor row(File file) {
        // Looks the file up in MediaStore by its path and asserts that a row exists, with the
        // cursor on it.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { file.getPath() }, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    static void save(BaseEditActivity editor) throws InterruptedException {
        editor.saveButton.performClick();
        // Polls saving every 100 ms for at most 5 s.
        for (int i = 0; i < 50 && editor.saving; i++) {
            Start.idle(100);
        }
    }

    /**
     * An app on the device that takes shared pictures.
     */
    static void installSharingApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.share";
        info.activityInfo.name = "com.example.share.Receive";
        info.nonLocalizedLabel = "Receive";
        // Registers a receiver for image/jpeg ACTION_SEND with the Robolectric package manager, so
        // the share dialog lists exactly one app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
    }

    @Test
    public void saveWritesAJpegWithAMediaRowThenOffersToShareIt() throws Exception {
        installSharingApp();
        EditActivity editor = open();
        save(editor);
        File jpeg = saved(".jpg");
        assertTrue(jpeg.getName().startsWith("Motion_Shot_"));
        // 320 is the clip's width, so the JPEG is saved at full size.
        assertEquals(320, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
        Cursor cursor = row(jpeg);
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        assertEquals("JPEG saved", toast());
        // The share dialog comes about a second after the save, so the test waits before reading
        // it.
        Start.idle(1100);
        AlertDialog share = App.dialog();
        assertEquals("Share", shadowOf(share).getTitle().toString());
        shadowOf(share).clickOnItem(0);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.share", sent.getComponent().getPackageName());
        // The stream shared is the URI the editor saved the picture under.
        assertEquals(BaseEditActivity.currentEffect.sourceUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", sent.getType());
    }

    @Test
    public void withoutAnAppToShareWithTheDialogSaysSoAndCloseKeepsEditing() throws Exception {
        EditActivity editor = open();
        save(editor);
        Start.idle(1100);
        // With no app registered for ACTION_SEND, the dialog shows a message instead of a list.
        assertEquals(editor.getString(R.string.share_no_app), shadowOf(App.dialog()).getMessage().toString());
        App.click(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(editor.isFinishing());
        // Saving the same picture again only shows the share dialog.
        save(editor);
        assertEquals(1, StorageUtils.getPicturesOutputDir(editor).listFiles().length);
        assertTrue(App.dialog().isShowing());
    }

    /**
     * Purchased: the unlock package is installed, as the store would do.
     */
    static void purchase() {
        PackageInfo unlock = new PackageInfo();
        unlock.packageName = "com.draratro.motionshot.unlock.animation";
        // An installed unlock package is what the editor reads as purchased.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(unlock);
    }

    @Test
    public void aPurchasedAnimationSavesALoopingGifWithItsProgress() throws Exception {
        purchase();
        EditActivity editor = open();
        // effectLocked reads true once purchased, and the billing preferences record it.
        assertTrue(editor.effectLocked);
        assertTrue(AppPrefs.getBillingPrefs(editor).getBoolean("sku_effect_animation", false));
        choose(editor, R.id.imageViewAnimation);
        assertTrue(editor.saveButton.isEnabled());
        save(editor);
        File gif = saved(".gif");
        assertEquals("GIF saved", toast());
        assertEquals("image/gif", row(gif).getString(row(gif).getColumnIndex("mime_type")));
        byte[] bytes = java.nio.file.Files.readAllBytes(gif.toPath());
        // A GIF89a header and the NETSCAPE2.0 application extension mark a looping animated GIF.
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        assertTrue(new String(bytes, "ISO-8859-1").contains("NETSCAPE2.0"));
        GifDecoder decoder = new GifDecoder();
        decoder.read(new java.io.FileInputStream(gif));
        assertEquals(320, decoder.getWidth());
        // One GIF frame per clip frame from startFrame to endFrame inclusive: with 0 and 13, 14
        // frames.
        assertEquals(BaseEditActivity.currentEffect.endFrame - BaseEditActivity.currentEffect.startFrame + 1,
                decoder.getFrameCount());
        assertTrue(decoder.getDelay(1) > 0);
        // The last frame still shows the subject.
        assertTrue(orange(decoder.getFrame(decoder.getFrameCount() - 1)) > 0);
    }

    @Test
    public void cancellingAGifSaveReportsItAndKeepsEditing() throws Exception {
        purchase();
        EditActivity editor = open();
        choose(editor, R.id.imageViewFadeanim);
        editor.saveButton.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.edit_save_dialog_title_gif), shadowOf(progress).getTitle().toString());
        // The progress dialog's negative button cancels the save, which then reports it with a
        // toast.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        for (int i = 0; i < 50 && editor.saving; i++) {
            Start.idle(100);
        }
        assertEquals("Saving was canceled", toast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void unpaidAnimationsPreviewWithDefaultsAndLeadToTheStore() throws Exception {
        EditActivity editor = open();
        assertFalse(editor.effectLocked);
        choose(editor, R.id.imageViewAnimation);
        // Without purchase the animation can be previewed but not saved, and the billing panel
        // shows.
        assertFalse(editor.saveButton.isEnabled());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.relativeLayoutEditInAppBilling).getVisibility());
        assertTrue(editor.isValidEffect(BaseEditActivity.currentEffect));
        // A new ANIMATION effect starts with a step of 4.
        assertEquals(4, editor.createEffect(EffectType.ANIMATION).frameStep);
        editor.findViewById(R.id.buttonEditInAppBilling).performClick();
        App.click(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(editor).getNextStartedActivity();
        // The store intent is built for the unlock package.
        assertEquals("market://details?id=com.draratro.motionshot.unlock.animation", store.getDataString());
    }

    /**
     * debug_billing_state: 1 unlocks, 2 locks even when purchased, 3 hides the animation buttons
     * unless purchased.
     */
    @Test
    public void theDebugBillingStatesOverrideTheLock() throws Exception {
        App.settings().edit().putInt("debug_billing_state", 1).commit();
        EditActivity editor = open();
        choose(editor, R.id.imageViewLoopanim);
        assertTrue(editor.saveButton.isEnabled());
        App.settings().edit().putInt("debug_billing_state", 2).commit();
        choose(editor, R.id.imageViewFadeanim);
        assertFalse(editor.saveButton.isEnabled());
        App.settings().edit().putInt("debug_billing_state", 3).commit();
        // State 3 is checked on a newly opened editor.
        editor = open();
        assertEquals(View.GONE, editor.findViewById(R.id.imageViewAnimation).getVisibility());
    }

    @Test
    public void backAsksAndCancelKeepsEditingWhileOkLeaves() throws Exception {
        EditActivity editor = open();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(editor.getString(R.string.edit_back_title), shadowOf(App.dialog()).getTitle().toString());
        App.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.imageButtonEditRetake).performClick();
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // Leaving through retake also clears the clip held in the session.
        assertNull(AppSession.getInstance().getClipResult());
    }

    @Test
    public void theSettingsButtonOpensTheSettings() throws Exception {
        EditActivity editor = open();
        editor.findViewById(R.id.imageViewEditSetting).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is started for a result with this request code.
        assertEquals(5967, settings.requestCode);
    }

    @Test
    public void theSportsEditorShowsStripesAndGridAndReturnsTheSavedUri() throws Exception {
        RecordActivityTest.waitForEditor(RecordActivityTest.analyseDump(320, 14));
        File target = java.nio.file.Files.createTempDirectory("target").toFile();
        // The extras are those a calling app sends: the clip's duration and impact time, the
        // folder and file name to save to, and the image format code. FLAG_ACTIVITY_FORWARD_RESULT
        // passes the result on to that app.
        Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                .putExtra("duration", 924L).putExtra("impactTime", 460).putExtra("targetDestination", target.getPath())
                .putExtra("targetFileName", "serve").putExtra("isShowFailedFrame", true).putExtra("imageFormat", 17);
        SportsEditActivity editor = open(SportsEditActivity.class, intent);
        // The sports editor opens on vertical stripes, with their tennis images.
        assertEquals(EffectType.STRIPE_V, BaseEditActivity.currentEffect.effect);
        assertEquals(R.drawable.effect_stripe_v_pr_tennis, resourceOf(editor.findViewById(R.id.imageViewStripeV)));
        assertTrue(orange(picture(editor)) > 0);
        choose(editor, R.id.imageViewGrid);
        assertEquals(EffectType.GRID, BaseEditActivity.currentEffect.effect);
        assertEquals(R.drawable.effect_grid_pr_tennis, resourceOf(editor.findViewById(R.id.imageViewGrid)));
        save(editor);
        Start.idle(100);
        assertTrue(editor.isFinishing());
        // A sports save finishes the editor and returns RESULT_OK with the URI of the saved
        // picture.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Uri uri = shadowOf(editor).getResultIntent().getData();
        assertEquals(uri, BaseEditActivity.currentEffect.sourceUri);
        File saved = new File(target, "serve");
        // The picture is written under the requested folder and name and gets a MediaStore row
        // with that path.
        assertEquals(saved.getPath(), row(saved).getString(row(saved).getColumnIndex("_data")));
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }

    @Test
    public void aSaveThatCannotWriteShowsTheErrorDialog() throws Exception {
        RecordActivityTest.waitForEditor(RecordActivityTest.analyseDump(320, 14));
        // The target folder does not exist, so the picture cannot be written.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("duration", 924L).putExtra("imageFormat", 17)
                .putExtra("targetDestination", "/no/such/folder").putExtra("targetFileName", "serve");
        SportsEditActivity editor = open(SportsEditActivity.class, intent);
        save(editor);
        assertEquals(editor.getString(R.string.edit_save_error_title), shadowOf(App.dialog()).getTitle().toString());
        App.click(DialogInterface.BUTTON_POSITIVE);
        // OK on the error dialog leaves the editor open.
        assertFalse(editor.isFinishing());
    }
}
