/*
 * Close-button handler for the update dialog shown by ShowNeutralDialogRunnable: it stores the
 * app's current version code under "version_code" in the settings preferences, then starts the
 * splash fade-out on the owner's activity.
 */
package com.draratro.motionshot.record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.AppUtils;

/**
 * Writes the current version code into settings.
 */
final class SaveVersionClickListener implements DialogInterface.OnClickListener {
    private ShowNeutralDialogRunnable owner;

    SaveVersionClickListener(ShowNeutralDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = AppPrefs.getSettingsPrefs(this.owner.activity).edit();
        editor.putInt("version_code", AppUtils.getVersionCode((Context) this.owner.activity));
        // commit writes synchronously, so the version code is stored before the splash starts
        // fading.
        editor.commit();
        this.owner.activity.fadeOutSplash();
    }
}
