/*
 * Used as the delete dialog's negative button. The constructor ignores its argument, and cancel
 * dismisses the dialog without deleting.
 */
package com.draratro.motionshot.gallery;

import android.content.DialogInterface;

/**
 * Keeps the file and closes the confirmation.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {

    DeleteCancelListener(final DeleteClickListener deleteClickListener) {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
