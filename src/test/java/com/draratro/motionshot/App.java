/*
 * Static helpers for the Robolectric tests: resetting static fields by reflection so that each
 * launch behaves like a new process, reaching the settings preferences, launching the start
 * activity, and finding and clicking the latest AlertDialog. launch and launchReady always call
 * freshProcess before Start.launch.
 */
package com.draratro.motionshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.StorageUtils;
import com.draratro.motionshot.edit.BaseEditActivity;
import com.draratro.motionshot.host.Start;
import com.draratro.motionshot.record.RecordActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Test helpers around the start: each launch begins as a fresh app process would.
 */
public final class App {

    /**
     * A new process starts without the static state an earlier test left behind.
     */
    public static void freshProcess() throws Exception {
        set(AppPrefs.class, "settingsPrefs", null);
        set(AppPrefs.class, "logPrefs", null);
        set(AppPrefs.class, "billingPrefs", null);
        set(RecordActivity.class, "splashShown", false);
        set(RecordActivity.class, "fileTaskStarted", false);
        set(RecordActivity.class, "sharedWarningDialog", null);
        set(StorageUtils.class, "currentDir", null);
        set(BaseEditActivity.class, "activeCount", 0);
        // The session singleton's clip is cleared too, so no test opens on a clip an earlier test
        // left.
        AppSession.getInstance().setClipResult(null);
    }

    /**
     * getDeclaredField sees only fields declared on type itself, and the null target requires a
     * static field; a wrong name throws NoSuchFieldException.
     */
    public static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Looks up the object's runtime class only, so a field inherited from a superclass is not
     * found here.
     */
    public static void setField(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("motionshot_settings", 0);
    }

    public static Activity launch() throws Exception {
        freshProcess();
        return Start.launch();
    }

    /**
     * Launches as a returning user: terms accepted and this version's news page seen.
     */
    public static RecordActivity launchReady() throws Exception {
        freshProcess();
        // commit writes at once, so both values are in place before the launch reads them.
        settings().edit().putBoolean("first_launch", false).putInt("version_code", 21).commit();
        RecordActivity activity = (RecordActivity) Start.launch();
        Start.idle(500);
        return activity;
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(int button) throws InterruptedException {
        dialog().getButton(button).performClick();
        // The short idle lets what the click posted run before the caller asserts.
        Start.idle(100);
    }
}
