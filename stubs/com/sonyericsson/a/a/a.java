/*
 * Stand-in for the Sony device helper that reports an overheating camera: a() starts watching,
 * a(b) sets the listener, b() stops. The device would call the listener's a() when it gets hot;
 * off the device nothing does.
 */
package com.sonyericsson.a.a;

import android.content.Context;

public class a {
    public a(Context context) {
    }

    public void a() {
    }

    public void a(b listener) {
    }

    public void b() {
    }
}
