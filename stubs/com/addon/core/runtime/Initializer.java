/*
 * Stand-in for an outside runtime add-on that the record screen starts last in onCreate. Nothing
 * in the app tells what it does, so it does nothing here.
 */
package com.addon.core.runtime;

import android.app.Activity;

public class Initializer {
    public static void init(Activity activity) {
    }
}
