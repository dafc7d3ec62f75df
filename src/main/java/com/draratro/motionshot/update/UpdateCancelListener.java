/*
 * Negative-button handler for the update prompt; cancel() closes the dialog and fires its cancel
 * listener if one is set. The task argument is not kept.
 */
package com.draratro.motionshot.update;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener
{
    UpdateCancelListener(UpdateCheckTask asyncUpdate)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
