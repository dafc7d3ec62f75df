/*
 * Callback contract through which an analysis run reports either a finished result or a stop.
 */
package com.draratro.motionshot.record;

import com.draratro.motionshot.engine.SClipResult;

public interface AnalysisCallback {
    void onAnalysisFinished(SClipResult result);

    void onAnalysisStopped();
}
