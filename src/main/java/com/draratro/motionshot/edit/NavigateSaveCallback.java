/*
 * Receives the outcome of a save started by NavigateClickListener. On success, the Uri is recorded
 * on the current effect, which is kept in effectList, and the activity finishes with that Uri. On
 * cancel, editing resumes; every other outcome shows an error dialog. Both paths clear the
 * activity's mediaSaver and saving fields.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.net.Uri;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

final class NavigateSaveCallback implements SaveCallback {

    final NavigateClickListener listener;

    NavigateSaveCallback(NavigateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSaved(Uri uri, String mimeType) {

        // Clears task state and records the Uri, so findMatchingEffect can match these settings
        // later.
        listener.activity.mediaSaver = null;
        listener.activity.saving = false;
        SportsEditActivity.currentEffect.sourceUri = uri;


        // Added after sourceUri is set, so the stored entry carries the Uri.
        listener.activity.effectList.add(SportsEditActivity.currentEffect);
        mimeType.equalsIgnoreCase("image/jpeg");

        // The activity is finished later, from a runnable on its handler, after this callback has
        // returned.
        listener.activity.handler.postDelayed(new FinishWithResultRunnable(this, uri), 1);
    }

    @Override
    public final void onFinished(SaveResult result) {
        // Only a user cancel shows the toast and resumes editing. Every other result,
        // SUSPENDED_BY_SLEEP included, goes to the error dialog.
        if (result == SaveResult.CANCELD_BY_USER) {
            AppUtils.showCenteredToast(listener.activity,
                    R.string.edit_save_canceled_message,
                    true);
            listener.activity.resumeEditing();
            listener.activity.saving = false;
            if (SportsEditActivity.currentEffect.effect == EffectType.ANIMATION) {
                listener.activity.resumeEditing();
            }

        } else {
            // setCancelable(false) stops the back key from dismissing it, so OK, handled by
            // ErrorOkListener, is the way to close it.
            AlertDialog.Builder builder = new FullscreenAlertBuilder(listener.activity)
                    .setTitle(listener.activity.getResources().getText(
                            R.string.edit_save_error_title))
                    .setMessage(listener.activity.getResources().getText(
                            R.string.edit_save_error_message))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new ErrorOkListener(this));
            // No dialog is shown on an activity that is already finishing.
            if (!listener.activity.isFinishing()) {
                builder.show();
            }
        }

        // Runs after both branches, so the fields are cleared whatever the result.
        listener.activity.mediaSaver = null;
        listener.activity.saving = false;
    }
}
