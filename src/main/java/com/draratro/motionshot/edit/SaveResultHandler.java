/*
 * Receives the outcome of a save started by SaveClickListener and reaches the activity through
 * that listener. On success, the saved URI is stored on currentEffect and that effect is appended
 * to effectList. A toast picked by MIME type is then shown, and ToastDismissTask removes it one
 * second later. A user cancel shows a toast and may resume editing; any other outcome shows a
 * non-cancellable error dialog whose OK button goes to SaveRetryClickListener.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.Toast;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

/**
 * Result callback for startSave. Every path clears mediaSaver and saving.
 */
final class SaveResultHandler implements SaveCallback {

    /**
     * Kept so ToastDismissTask can cancel the success toast.
     */
    Toast toast;
    final SaveClickListener clickListener;

    SaveResultHandler(SaveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onSaved(Uri saveUri, String mimeType) {
        this.clickListener.activity.mediaSaver = null;
        this.clickListener.activity.saving = false;
        EditActivity.currentEffect.sourceUri = saveUri;
        // This adds the same object as currentEffect, not a copy.
        this.clickListener.activity.effectList.add(EditActivity.currentEffect);
        // The comparison ignores case, and any type other than image/jpeg gets the GIF message.
        if (mimeType.equalsIgnoreCase("image/jpeg")) {
            this.toast = AppUtils.showCenteredToast(this.clickListener.activity, R.string.edit_saved_message_jpeg, true);
        } else {
            this.toast = AppUtils.showCenteredToast(this.clickListener.activity, R.string.edit_saved_message_gif, true);
        }
        // After 1000 ms the toast is cancelled and getStateMap runs.
        this.clickListener.activity.handler.postDelayed(new ToastDismissTask(this), 1000);
    }

    @Override
    public final void onFinished(SaveResult saveResult) {
        // Only a user cancel gets the toast; every other result is handled as an error.
        if (saveResult == SaveResult.CANCELD_BY_USER) {
            AppUtils.showCenteredToast(this.clickListener.activity, R.string.edit_save_canceled_message, true);
            this.clickListener.activity.saving = false;
            if (EditSettings.isAnimation(EditActivity.currentEffect.effect)) {
                // Editing resumes after a cancel only for animation effects.
                this.clickListener.activity.resumeEditing();
            }
        } else {
            AlertDialog.Builder alert = new FullscreenAlertBuilder(this.clickListener.activity)
                    .setTitle(this.clickListener.activity.getResources().getText(R.string.edit_save_error_title))
                    .setMessage(this.clickListener.activity.getResources().getText(R.string.edit_save_error_message))
                    .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton(R.string.ok, new SaveRetryClickListener(this));
            // The dialog is not shown when the activity is finishing, so no window opens for an
            // activity that is going away.
            if (!this.clickListener.activity.isFinishing()) {
                alert.show();
            }
        }

        this.clickListener.activity.mediaSaver = null;
        this.clickListener.activity.saving = false;
    }
}
