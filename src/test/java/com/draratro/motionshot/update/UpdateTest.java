/*
 * Robolectric tests of what the app does at launch with the data fetched from its update server,
 * served from a file tree by StandInServer. serve() keeps the running server in a field so the
 * @After method can stop it whatever a test did. Tests check the splash picture download and its
 * display at the next launch, the update dialog, which appears only for a newer version code of
 * this package on Android, the news page shown once per version, and the served country lists that
 * replace the built-in billing list. updateDialog polls for a dialog carrying the update title and
 * returns null when none comes, which the no-update cases assert.
 */
package com.draratro.motionshot.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.draratro.motionshot.App;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.host.Start;
import com.draratro.motionshot.record.RecordActivity;

import example.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Served tree used by tests that need every served file, including the splash picture and a
     * version file that reports a newer version.
     */
    private static final File SERVED = new File("stubs/example/www");
    private StandInServer server;

    @After
    public void stop() {
        // The field is null when a test stopped its server itself, or never started one, so
        // nothing is stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    private void serve(File root) throws Exception {
        // The port comes from the http.proxyPort system property.
        server = StandInServer.start(root, Integer.getInteger("http.proxyPort"));
    }

    /**
     * A server root whose version file holds the given text.
     */
    private static File versionFile(String json) throws Exception {
        // Each call makes a new temporary root, so every server serves only the one version file
        // written here.
        File root = Files.createTempDirectory("www").toFile();
        File file = new File(root, "versions.example/api/motionshot/version.php");
        // Parent folders are created first, because FileOutputStream does not create them.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes("UTF-8"));
        }
        return root;
    }

    private static String version(String pack, String platform, int code) {
        // One application entry with the given package, platform and version code, plus one
        // country in each list: JP under pmoCountries and FR under billingCountries.
        return "{\"pmoCountries\":[\"JP\"],\"Applications\":[{\"package\":\"" + pack + "\",\"platform\":\""
                + platform + "\",\"billingCountries\":[\"FR\"],\"versionCode\":" + code + "}]}";
    }

    private static AlertDialog updateDialog(RecordActivity activity) throws Exception {
        // Up to 20 rounds of 100 ms idling, about two seconds, before giving up with null.
        for (int i = 0; i < 20; i++) {
            Start.idle(100);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Matching on the title skips any other dialog that is the latest one, such as the
            // news page.
            if (dialog != null && activity.getString(R.string.update_title).equals(shadowOf(dialog).getTitle().toString())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theSplashPictureIsDownloadedAndShownAtTheNextLaunch() throws Exception {
        serve(SERVED);
        RecordActivity first = (RecordActivity) App.launch();
        File splash = new File(first.getExternalCacheDir(), "splash.jpg");
        // Polls up to 50 × 100 ms for the file, then sleeps 200 ms more so the check that it holds
        // over 1000 bytes sees a finished write.
        for (int i = 0; i < 50 && !splash.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertTrue(splash.length() > 1000);
        // The first launch has no stored picture yet, so the splash view stays hidden; the second
        // launch shows the decoded 400 px wide picture.
        assertEquals(View.GONE, first.findViewById(R.id.imageViewSplashBg).getVisibility());
        RecordActivity next = (RecordActivity) App.launch();
        ImageView shown = (ImageView) next.findViewById(R.id.imageViewSplashBg);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertNotNull(shown.getDrawable());
        assertEquals(400, shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aNewerVersionOffersTheStorePageOrCancel() throws Exception {
        serve(SERVED);
        RecordActivity activity = App.launchReady();
        AlertDialog dialog = updateDialog(activity);
        assertEquals(activity.getString(R.string.update_message), shadowOf(dialog).getMessage().toString());
        // The positive button opens the store page for this package and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle(100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.draratro.motionshot", store.getDataString());
        assertFalse(dialog.isShowing());
        // A new launch asks again, and the negative button only closes the dialog; no activity is
        // started.
        activity = App.launchReady();
        dialog = updateDialog(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.idle(100);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theSameVersionOtherEntriesADownServerOrGarbageShowNoDialog() throws Exception {
        // Newer versions of another package or platform count for nothing.
        serve(versionFile("{\"pmoCountries\":[],\"Applications\":["
                + "{\"package\":\"com.draratro.other\",\"platform\":\"Android\",\"billingCountries\":[],\"versionCode\":99},"
                + "{\"package\":\"com.draratro.motionshot\",\"platform\":\"iOS\",\"billingCountries\":[],\"versionCode\":99},"
                + "{\"package\":\"com.draratro.motionshot\",\"platform\":\"Android\",\"billingCountries\":[],\"versionCode\":21}]}"));
        // Only the Android entry for this package counts, and its code 21 is the same as the
        // installed one, the value the news test stores as version_code, so no dialog appears.
        assertNull(updateDialog(App.launchReady()));
        stop();
        // Cleared after stopping so the @After method skips the stopped server; a launch with no
        // server neither asks nor finishes.
        server = null;
        RecordActivity activity = App.launchReady();
        assertNull(updateDialog(activity));
        assertFalse(activity.isFinishing());
        // A body that is not JSON also leads to no dialog.
        serve(versionFile("<html>busy</html>"));
        assertNull(updateDialog(App.launchReady()));
    }

    @Test
    public void theNewsPageShowsOncePerVersion() throws Exception {
        App.freshProcess();
        // first_launch is set to false so the launch goes straight to the news page instead of the
        // first-use flow.
        App.settings().edit().putBoolean("first_launch", false).commit();
        RecordActivity activity = (RecordActivity) Start.launch();
        Start.idle(1100);
        AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = (WebView) shadowOf(news).getView();
        // The page URL is built from the app version and the language, here en.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://app-content.example/api/motionshot/splash/2.1/en/"));
        news.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Start.idle(100);
        // The neutral button stores the current version code, 21, which is what keeps the page
        // from coming back.
        assertEquals(21, App.settings().getInt("version_code", 0));
        Start.idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutSplash).getVisibility());
        App.freshProcess();
        activity = (RecordActivity) Start.launch();
        Start.idle(1100);
        // After another fresh process, the latest dialog is still the same object, so no second
        // news dialog was created.
        assertTrue(news == ShadowAlertDialog.getLatestAlertDialog());
    }

    private static boolean checks(String json) throws Exception {
        // Runs the check directly on a fresh server and stops that server in finally, even when
        // the check throws.
        StandInServer server = StandInServer.start(versionFile(json), Integer.getInteger("http.proxyPort"));
        try {
            // The boolean is returned, but the billing test uses only the country sets the check
            // stores as a side effect.
            return new VersionChecker(RuntimeEnvironment.getApplication()).isUpdateAvailable();
        } finally {
            server.stop();
        }
    }

    /**
     * The billing countries the server sends replace the built-in list.
     */
    @Test
    public void theServedBillingCountriesDecideTheBillingCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("fr");
        App.freshProcess();
        // Before any check, the built-in list accepts both FR and JP SIMs.
        assertTrue(AppPrefs.isBillingSupportedCountry(context));
        shadowOf(phone).setSimCountryIso("jp");
        assertTrue(AppPrefs.isBillingSupportedCountry(context));
        // The served file lists FR for billing and JP under pmoCountries; the short sleep comes
        // before reading the stored sets.
        checks(version("com.draratro.motionshot", "Android", 21));
        Thread.sleep(100);
        assertEquals(new HashSet<String>(Arrays.asList("FR")), App.settings().getStringSet("iab_support_countries", null));
        assertEquals(new HashSet<String>(Arrays.asList("JP")), App.settings().getStringSet("pmo_support_countries", null));
        // Once the served FR list replaces the built-in one, a JP SIM no longer counts as a
        // billing country, while FR still does.
        assertFalse(AppPrefs.isBillingSupportedCountry(context));
        shadowOf(phone).setSimCountryIso("fr");
        assertTrue(AppPrefs.isBillingSupportedCountry(context));
    }
}
