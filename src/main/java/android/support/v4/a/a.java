/*
 * Two static hooks that take an activity and return without doing anything, so their callers run
 * unchanged.
 */
package android.support.v4.a;

import android.app.Activity;

/**
 * The app's own helper under the package name that the release build gave it. The record screen
 * calls c when it is created and d when an analysis ends; what either did is not known, so both
 * do nothing. The file helpers that were here are com.draratro.motionshot.Util.FileUtils.
 */
public class a {

    public static void c(Activity activity) {
    }

    public static void d(Activity activity) {
    }
}
