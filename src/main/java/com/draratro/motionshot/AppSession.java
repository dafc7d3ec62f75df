/*
 * A process-wide singleton holding one clip result. Get and set both synchronize on the instance,
 * so every thread sees the latest value. Null means no clip is stored, and setting null clears it.
 */
package com.draratro.motionshot;

import com.draratro.motionshot.engine.SClipResult;

/**
 * Holds the one analysed clip that the record, import and edit screens share.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();

    private SClipResult clipResult;

    public static AppSession getInstance() {
        return instance;
    }

    public synchronized SClipResult getClipResult() {
        return clipResult;
    }

    public synchronized void setClipResult(SClipResult result) {
        this.clipResult = result;
    }
}
