/*
 * Robolectric tests for the import started by another app's tennis intent. tennis() builds that
 * intent with times in milliseconds and the caller's target, and importTennis resets the process
 * and device, sets first_launch and starts SportsImportActivity on a 120-frame clip moving 4 px a
 * frame. The tests check that the analysed clip is forwarded to SportsEditActivity, whose save
 * result goes back to the caller, that the frame count follows the import duration at 15 fps, and
 * that a first use waits for the terms dialog. Editors left open are closed after each test.
 */
package com.draratro.motionshot.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.draratro.motionshot.App;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.edit.EditActivityTest;
import com.draratro.motionshot.edit.SportsEditActivity;
import com.draratro.motionshot.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SportsImportTest {

    @After
    public void closeEditors() {
        EditActivityTest.closeAll();
    }

    /**
     * What a tennis app sends: cut from 2 s, impact at 3 s.
     */
    static Intent tennis(Uri video, Integer importDuration, File target) {
        // startTime 2000 and impactTime 3000 are milliseconds, and maxResolutionWidth 320 caps the
        // clip width.
        Intent intent = new Intent("com.draratro.motionshot.action.import.TENNIS").putExtra("uri", video.toString())
                .putExtra("startTime", 2000).putExtra("impactTime", 3000).putExtra("maxResolutionWidth", 320)
                .putExtra("targetDestination", target.getPath()).putExtra("targetFileName", "serve")
                .setClass(RuntimeEnvironment.getApplication(), SportsImportActivity.class);
        // The extra is put only when given, so the null case sends an intent with no
        // importDuration at all.
        if (importDuration != null) {
            intent.putExtra("importDuration", importDuration);
        }
        return intent;
    }

    static SportsImportActivity importTennis(boolean firstUse, Integer importDuration, File target) throws Exception {
        App.freshProcess();
        Start.device();
        // first_launch true makes the import show the terms dialog and wait for an answer before
        // it starts.
        App.settings().edit().putBoolean("first_launch", firstUse).commit();
        // 120 frames at 15 fps make an 8 s video, so 2 s from the start time plus up to 4 s of
        // import fits inside it.
        return VideoImportTest.start(SportsImportActivity.class, tennis(VideoImportTest.video(120, 4), importDuration, target));
    }

    @Test
    public void aTennisImportIsAnalysedAndTheSportsEditorsSaveGoesBackToTheCaller() throws Exception {
        File target = Files.createTempDirectory("tennis").toFile();
        SportsImportActivity sports = importTennis(false, 2000, target);
        Intent edit = VideoImportTest.waitForStart(sports);
        assertEquals(SportsEditActivity.class.getName(), edit.getComponent().getClassName());
        // FLAG_ACTIVITY_FORWARD_RESULT lets the editor's result reach the app that started the
        // import, which is why the import itself finishes.
        assertTrue((edit.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals(3000, edit.getIntExtra("impactTime", 0));
        assertEquals("serve", edit.getStringExtra("targetFileName"));
        // The duration extra is a long, allowed 100 ms either side of the requested 2000.
        assertEquals(2000, edit.getLongExtra("duration", 0), 100);
        assertTrue(sports.isFinishing());
        // Two seconds of 15 fps from the start time.
        assertEquals(30, sports.frameCount, 2);
        // The clip result width matches the 320 px cap.
        assertEquals(320, AppSession.getInstance().getClipResult().width);
        SportsEditActivity editor = VideoImportTest.start(SportsEditActivity.class, edit);
        EditActivityTest.settled(editor);
        editor.findViewById(com.draratro.motionshot.R.id.imageButtonEditSave).performClick();
        // Waits up to 50 × 100 ms for the save to finish the editor before its result is read.
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            Start.idle(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Uri saved = shadowOf(editor).getResultIntent().getData();
        assertTrue(saved.toString().startsWith("content://media/external/images/media/"));
        // The picture written to the target folder under the requested file name must contain the
        // orange subject.
        assertTrue(EditActivityTest.orange(BitmapFactory.decodeFile(new File(target, "serve").getPath())) > 0);
    }

    @Test
    public void withoutAnImportDurationFourSecondsAreImported() throws Exception {
        SportsImportActivity sports = importTennis(false, null, Files.createTempDirectory("tennis").toFile());
        VideoImportTest.waitForStart(sports);
        // With no importDuration, four seconds are imported: 4 s × 15 fps = 60 frames, within 2.
        assertEquals(60, sports.frameCount, 2);
    }

    @Test
    public void aFirstImportAsksForTheTermsWhoseOkStartsItAndCancelEndsIt() throws Exception {
        SportsImportActivity sports = importTennis(true, 2000, Files.createTempDirectory("tennis").toFile());
        // While the terms dialog is open, the import state stays Unknown.
        assertEquals(ImportState.Unknown, sports.importState);
        App.click(DialogInterface.BUTTON_POSITIVE);
        // OK clears first_launch, and the import goes on to open the sports editor.
        assertFalse(App.settings().getBoolean("first_launch", true));
        assertEquals(SportsEditActivity.class.getName(), VideoImportTest.waitForStart(sports).getComponent().getClassName());

        sports = importTennis(true, 2000, Files.createTempDirectory("tennis").toFile());
        App.click(DialogInterface.BUTTON_NEGATIVE);
        // Cancel finishes the import before any frame is taken.
        assertTrue(sports.isFinishing());
        assertEquals(0, sports.frameCount);
    }
}
