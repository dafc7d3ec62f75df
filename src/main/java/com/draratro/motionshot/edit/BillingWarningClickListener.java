/*
 * Answers a click by showing a cancelable fullscreen warning about a billing animation; OK hands
 * this listener to an UnlockAnimationListener, and Cancel only closes the dialog.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

/**
 * 課金アニメーションの警告ダイアログを表示する
 */
final class BillingWarningClickListener implements View.OnClickListener {
    EditActivity activity;

    BillingWarningClickListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DialogInterface.OnClickListener listener =
                new UnlockAnimationListener(this);
        AlertDialog.Builder dialog = new FullscreenAlertBuilder(activity);
        dialog.setTitle(R.string.edit_billing_animation_warning_title);
        dialog.setMessage(R.string.edit_billing_animation_warning_description).setCancelable(true)
            .setPositiveButton(R.string.ok, listener)
            .setNegativeButton(R.string.cancel, null);
        // A finishing activity skips the dialog, since showing a dialog on a window that is
        // closing can fail.
        if(!activity.isFinishing()) {
            dialog.show();
        }
    }
}
