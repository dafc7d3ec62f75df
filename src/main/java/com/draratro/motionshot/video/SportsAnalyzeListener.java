/*
 * Ends the sports import when analysis stops during the Analyzing state, and on a finished
 * analysis dismisses any analyze dialog, then closes the activity, first opening the edit screen
 * when a result exists.
 */
package com.draratro.motionshot.video;

import android.app.AlertDialog;

import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.record.AnalysisCallback;

final class SportsAnalyzeListener implements AnalysisCallback {
	private SportsImportActivity activity;

	SportsAnalyzeListener(SportsImportActivity activity) {

		this.activity = activity;
	}

	public final void onAnalysisStopped() {

		if (this.activity.importState == ImportState.Analyzing) {
			this.activity.finish();
		}
	}

	public final void onAnalysisFinished(SClipResult result) {
		// SportsImportActivity.getAnalyzeDialog returns null, so nothing is dismissed here.
		AlertDialog dialog = SportsImportActivity.getAnalyzeDialog(this.activity);
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		if (result == null) {
			this.activity.finish();
		} else if (result.frameNum < this.activity.frameCount - 4) {
			SportsImportActivity.launchEdit(this.activity);
			this.activity.finish();

		} else {
			SportsImportActivity.launchEdit(this.activity);
			this.activity.finish();
		}
	}
}
