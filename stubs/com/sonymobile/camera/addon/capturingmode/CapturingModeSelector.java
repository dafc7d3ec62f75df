/*
 * Stand-in for the Sony Camera Add-on capturing-mode selector, a library that only Sony devices
 * carry. It keeps the open state; the device would draw its mode menu into the container and call
 * the listeners when the user picks a mode or leaves.
 */
package com.sonymobile.camera.addon.capturingmode;

import android.content.Context;
import android.view.ViewGroup;

public class CapturingModeSelector {

    public interface OnModeSelectListener {
        void onModeSelect(String modeName);
    }

    public interface OnModeFinishListener {
        void onModeFinish();
    }

    private boolean opened = false;

    public CapturingModeSelector(Context context, ViewGroup container) {
    }

    /**
     * Only sets the flag; the mode name is ignored, nothing is drawn and no listener ever fires.
     */
    public void open(String modeName) {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public void release() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
    }

    public void setOnModeFinishListener(OnModeFinishListener listener) {
    }
}
