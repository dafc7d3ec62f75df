/*
 * Runs the update check off the main thread and, if a newer version exists and the caller asked
 * for it, shows a prompt to update. doInBackground calls VersionChecker, whose network request is
 * not allowed on the Android main thread. onPostExecute receives the Boolean on the main thread
 * and builds the dialog there. UpdateConfirmListener reads the context field to open the store
 * page.
 */
package com.draratro.motionshot.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

public final class UpdateCheckTask extends AsyncTask
{

    /**
     * Stores the current context so we can use it in the {@code doInBackground} and {@code onPostExecute}.
     */
    Context context;
    /**
     * When this is false, the check still runs and VersionChecker still saves its country lists,
     * but no prompt is shown.
     */
    private boolean showDialog = false;

    public UpdateCheckTask(Context context, boolean showDialog)
    {
        super();
        this.context = context;
        this.showDialog = showDialog;
    }

    /**
     * Checks the server for a newer version of the app
     */
    @Override
    protected Object doInBackground(Object... params)
    {

        VersionChecker vChecker = new VersionChecker(context);
        // The boolean is boxed into a Boolean, and onPostExecute casts it back.
        return vChecker.isUpdateAvailable();
    }

    /**
     * Shows alert asking user to update if the result was true
     */
    @Override
    protected void onPostExecute(Object result)
    {
        if (((Boolean) result).booleanValue() == true)
        {
            if (showDialog == true)
            {
                AlertDialog.Builder alertBuilder = new FullscreenAlertBuilder(
                        context);
                // setCancelable(false) means a back press or an outside touch cannot close the
                // prompt; only the two buttons can.
                alertBuilder
                        .setMessage(
                                context.getResources().getText(
                                        R.string.update_message))
                        .setCancelable(false)
                        .setTitle(
                                context.getResources().getText(
                                        R.string.update_title))
                        .setPositiveButton(
                                context.getResources().getText(
                                        R.string.update_submit),
                                new UpdateConfirmListener(this))
                        .setNegativeButton(
                                context.getResources().getText(
                                        R.string.update_cancel),
                                new UpdateCancelListener(this));
                // Calling create() and then the dialog's own show() does not go through
                // FullscreenAlertBuilder.show(), so the full-screen flag and the search-key
                // listener set there are not added to this dialog.
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        }
    }
}
