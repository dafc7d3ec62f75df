/*
 * Robolectric tests that drive the settings screen reached from the record screen's menu button.
 * open() launches a ready record screen and clicks its menu. It builds SettingActivity from the
 * intent that click started for a result and keeps the record screen in a field so tests can check
 * how it reacts to a changed setting. The static helpers read rows by title from the list
 * adapter's SettingItem entries, tap a row by that title, and pick an entry in the latest dialog
 * before confirming it. The tests cover the row list, the resolution and strobe choices, the
 * billing gate on the animation row, the guide, the opinion box, the web pages and the header.
 */
package com.draratro.motionshot.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.common.opinionBox.V1Activity;
import com.draratro.motionshot.App;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.host.Start;
import com.draratro.motionshot.record.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set by every open() call; the resolution and strobe tests call enablePreviewFocus on it to
     * see the record screen pick up a value stored through the settings.
     */
    private RecordActivity record;

    /**
     * The camera has been opened once, so its sizes are stored; then the menu button opens the
     * settings.
     */
    SettingActivity open() throws Exception {
        record = App.launchReady();
        record.findViewById(R.id.imageViewMenu).performClick();
        // The menu starts the settings for a result, so the intent is taken from that queue;
        // building from it gives the activity exactly the extras the record screen sent.
        Intent intent = shadowOf(record).getNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Idles before returning so callers read the list only after the screen has had 100 ms to
        // settle.
        Start.idle(100);
        return settings;
    }

    /**
     * Titles come back in adapter position order, so indexOf on this list is the row position that
     * tapRow and subtitle rely on.
     */
    static List<String> titles(SettingActivity settings) {
        List<String> titles = new ArrayList<String>();
        ListView list = (ListView) settings.findViewById(R.id.listViewSetting);
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((SettingItem) list.getItemAtPosition(i)).title.toString());
        }
        return titles;
    }

    static void tapRow(SettingActivity settings, String title) throws InterruptedException {
        ListView list = (ListView) settings.findViewById(R.id.listViewSetting);
        // The row is looked up on every tap because positions shift when the animation row is
        // present, for example "Image resolution (still images)" is then first.
        int row = titles(settings).indexOf(title);
        // The same index serves as both position and id of the click.
        list.performItemClick(list.getChildAt(row), row, row);
        Start.idle(100);
    }

    static String subtitle(SettingActivity settings, String title) {
        ListView list = (ListView) settings.findViewById(R.id.listViewSetting);
        // Reads the subtitle from the adapter item rather than a view, so it reflects the item's
        // current value after a dialog choice.
        return ((SettingItem) list.getItemAtPosition(titles(settings).indexOf(title))).subtitle;
    }

    /**
     * Entries are returned in the order the dialog lists them, so an index here is the index that
     * choose() clicks.
     */
    static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            items.add(dialog.getListView().getItemAtPosition(i).toString());
        }
        return items;
    }

    /**
     * Clicking an entry alone is not relied on; the positive button is pressed afterwards so the
     * choice is confirmed.
     */
    static void choose(int item) throws InterruptedException {
        shadowOf(App.dialog()).clickOnItem(item);
        App.click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theRowsAreListedWithVersionAndCopyright() throws Exception {
        SettingActivity settings = open();
        // The order when the animation row is locked; this is the default state with no purchase
        // and no debug billing state.
        assertEquals(List.of("Image resolution", "Preview strobe", "Guide", "Opinion box", "Help", "Terms of use",
                "Open source license"), titles(settings));
        assertEquals("Version 2.1", ((TextView) settings.findViewById(R.id.textViewVersion)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.textViewCopyright)).getText().toString().contains("2026"));
    }

    @Test
    public void theImageResolutionIsChosenFromTheCamerasSizesAndUsedByTheRecordScreen() throws Exception {
        SettingActivity settings = open();
        // The default image resolution comes from the camera sizes that launchReady stored, VGA
        // being the larger of the two.
        assertEquals("VGA (640 \u00d7 480)", subtitle(settings, "Image resolution"));
        // The catalog label for 3840 × 2160 is pinned exactly, trailing space included, with no
        // size in brackets.
        assertEquals("QFHD (4K) ", new ResolutionCatalog().getLabel(3840, 2160));
        tapRow(settings, "Image resolution");
        // Only the sizes the camera reported are offered, largest first, so index 1 is QVGA.
        assertEquals(List.of("VGA (640 \u00d7 480)", "QVGA (320 \u00d7 240)"), items(App.dialog()));
        choose(1);
        // The image resolution is stored as the index chosen in the dialog, here 1, not as a
        // width.
        assertEquals(1, AppPrefs.getImageResolution(settings));
        assertEquals("QVGA (320 \u00d7 240)", subtitle(settings, "Image resolution"));
        // Re-enabling preview focus makes the record screen apply the stored resolution, which the
        // 320 px preview width confirms.
        record.enablePreviewFocus();
        Camera.Size size = ((com.draratro.motionshot.record.Preview) record.findViewById(R.id.preview)).getPreviewSize();
        assertEquals(320, size.width);
    }

    /**
     * Unlocked, the animation row offers auto and the sizes no wider than 640 or the image.
     */
    @Test
    public void theAnimationResolutionIsAutoOrASizeAndFollowsTheImageSize() throws Exception {
        // Debug billing state 1 unlocks the animation row without a purchase.
        App.settings().edit().putInt("debug_billing_state", 1).commit();
        SettingActivity settings = open();
        assertTrue(titles(settings).contains("Animation resolution"));
        assertEquals("Image resolution (still images)", titles(settings).get(0));
        // In auto mode the subtitle is "Auto : " followed by the size auto currently resolves to,
        // here the VGA image size.
        assertEquals("Auto : VGA (640 \u00d7 480)", subtitle(settings, "Animation resolution"));
        tapRow(settings, "Animation resolution");
        // Auto sits at index 0 ahead of the sizes, so choose(2) below picks QVGA.
        assertEquals(List.of("Auto : VGA (640 \u00d7 480)", "VGA (640 \u00d7 480)", "QVGA (320 \u00d7 240)"),
                items(App.dialog()));
        choose(2);
        // A manual choice is stored as auto false plus its width and height keys.
        assertFalse(App.settings().getBoolean("animation_resolution_auto", true));
        assertEquals(320, App.settings().getInt("animation_resolution_width", 0));
        assertEquals("QVGA (320 \u00d7 240)", subtitle(settings, "Animation resolution"));
        // Back to auto; then a smaller image size takes the animation size with it.
        tapRow(settings, "Animation resolution");
        choose(0);
        assertEquals("Auto : VGA (640 \u00d7 480)", subtitle(settings, "Animation resolution"));
        // With auto restored, dropping the image to QVGA (index 1) makes auto resolve to QVGA as
        // well.
        tapRow(settings, "Image resolution (still images)");
        choose(1);
        assertEquals("Auto : QVGA (320 \u00d7 240)", subtitle(settings, "Animation resolution"));
    }

    @Test
    public void aManualAnimationSizeShrinksOnlyWhenTheImageIsNarrower() throws Exception {
        // Presets a manual 320 × 240 animation size; choosing the wider VGA image then leaves it
        // at 320, since only a narrower image shrinks it.
        App.settings().edit().putInt("debug_billing_state", 1).putBoolean("animation_resolution_auto", false)
                .putInt("animation_resolution_width", 320).putInt("animation_resolution_height", 240).commit();
        SettingActivity settings = open();
        tapRow(settings, "Image resolution (still images)");
        choose(0);
        assertEquals(320, App.settings().getInt("animation_resolution_width", 0));
    }

    @Test
    public void theAnimationRowNeedsThePurchaseOrDebugStateOneAndHidesAtTwo() throws Exception {
        // Each open() relaunches, so every check sees the current preferences. The row is hidden
        // by default, shown once the sku_effect_animation flag is set in the billing preferences,
        // and hidden again by debug state 2 even with that flag.
        assertFalse(titles(open()).contains("Animation resolution"));
        AppPrefs.getBillingPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("sku_effect_animation", true).commit();
        assertTrue(titles(open()).contains("Animation resolution"));
        App.settings().edit().putInt("debug_billing_state", 2).commit();
        assertFalse(titles(open()).contains("Animation resolution"));
    }

    @Test
    public void thePreviewStrobeIsStoredAndTheRecordScreenHonoursIt() throws Exception {
        SettingActivity settings = open();
        // The strobe is on by default, and index 1 in its dialog is Off, stored as false under
        // preview_strobe.
        assertEquals("On", subtitle(settings, "Preview strobe"));
        tapRow(settings, "Preview strobe");
        choose(1);
        assertFalse(App.settings().getBoolean("preview_strobe", true));
        assertEquals("Off", subtitle(settings, "Preview strobe"));
        record.enablePreviewFocus();
        // With the strobe off, the preview's overlay texture is GONE after focus is re-enabled.
        assertEquals(android.view.View.GONE,
                ((com.draratro.motionshot.record.Preview) record.findViewById(R.id.preview)).overlayTexture.getVisibility());
    }

    @Test
    public void theGuideOpensOncePerVisitAndItsOkAndBackCloseIt() throws Exception {
        SettingActivity settings = open();
        // Two taps in a row must open only one guide.
        tapRow(settings, "Guide");
        tapRow(settings, "Guide");
        Intent guide = null;
        int guides = 0;
        // getNextStartedActivity removes each intent it returns, so this loop drains the queue and
        // ends at null, counting only GuideActivity starts.
        for (Intent started; (started = shadowOf(settings).getNextStartedActivity()) != null;) {
            if (started.getComponent().getClassName().equals(GuideActivity.class.getName())) {
                guide = started;
                guides++;
            }
        }
        assertEquals(1, guides);
        // Two guides are built from the same intent: the first is closed by its OK button, the
        // second by the back key, which also sets the result code checked below.
        GuideActivity page = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        page.findViewById(R.id.buttonGuideOk).performClick();
        assertTrue(page.isFinishing());
        page = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(5964, shadowOf(page).getResultCode());
    }

    @Test
    public void theOpinionBoxSendsTheWrittenOpinionOn() throws Exception {
        SettingActivity settings = open();
        tapRow(settings, "Opinion box");
        // The opinion row starts V1Activity; sending the typed text must start an ACTION_SEND
        // intent carrying it as EXTRA_TEXT and finish the activity.
        Intent box = shadowOf(settings).getNextStartedActivity();
        V1Activity opinion = Robolectric.buildActivity(V1Activity.class, box).setup().get();
        ((EditText) opinion.findViewById(R.id.editTextOpinion)).setText("More effects, please");
        opinion.findViewById(R.id.buttonOpinionSend).performClick();
        Intent sent = shadowOf(opinion).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("More effects, please", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(opinion.isFinishing());
    }

    @Test
    public void helpTermsAndLicenseShowTheirPages() throws Exception {
        SettingActivity settings = open();
        // The rows and pages arrays are matched by index: each tap shows a dialog whose view is a
        // WebView loading that row's asset URL.
        String[] rows = { "Help", "Terms of use", "Open source license" };
        String[] pages = { "file:///android_asset/help/index.html", "file:///android_asset/eula/international.txt",
                "file:///android_asset/license/index.html" };
        for (int i = 0; i < rows.length; i++) {
            tapRow(settings, rows[i]);
            WebView page = (WebView) shadowOf(App.dialog()).getView();
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            // The dialog is closed with its positive button before the next row is tapped, so
            // App.dialog() returns the new dialog each time.
            App.click(DialogInterface.BUTTON_POSITIVE);
        }
        // Confirms the help asset folder is not empty, so the help URL has content behind it.
        assertTrue(settings.getAssets().list("help").length > 0);
    }

    @Test
    public void theHeaderClosesTheSettings() throws Exception {
        SettingActivity settings = open();
        // Clicking the header finishes the settings screen.
        settings.findViewById(R.id.linearLayoutMenuHeader).performClick();
        assertTrue(settings.isFinishing());
    }
}
