/*
 * Positive-button handler for the update prompt: opens the store page for this app's own package
 * name through AppUtils, then dismisses the dialog.
 */
package com.draratro.motionshot.update;

import android.content.DialogInterface;

import com.draratro.motionshot.Util.AppUtils;

final class UpdateConfirmListener implements DialogInterface.OnClickListener
{
    private UpdateCheckTask updateTask;

    UpdateConfirmListener(UpdateCheckTask asyncUpdate)
    {
        updateTask = asyncUpdate;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        // Uses the context of the UpdateCheckTask that built the dialog.
        AppUtils.openMarketPage(updateTask.context.getPackageName(),
                updateTask.context);
        dialog.dismiss();
    }
}
