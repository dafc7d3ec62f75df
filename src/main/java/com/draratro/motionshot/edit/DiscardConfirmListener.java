/*
 * Confirms discarding an edit: it releases and clears the session's clip result, if one exists,
 * then finishes the edit activity.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

import com.draratro.motionshot.AppSession;

final class DiscardConfirmListener implements DialogInterface.OnClickListener {

    private BaseEditActivity activity;

    DiscardConfirmListener(BaseEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Discard.
        if (AppSession.getInstance().getClipResult() != null) {
            // The result is released before the session drops its reference to it.
            AppSession.getInstance().getClipResult().release();
            AppSession.getInstance().setClipResult(null);
        }
        activity.finish();
    }
}
