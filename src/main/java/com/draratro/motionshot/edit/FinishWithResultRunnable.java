/*
 * Ends the edit activity with RESULT_OK and an intent whose data is the saved media Uri.
 * NavigateSaveCallback posts it after a successful save.
 */
package com.draratro.motionshot.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

final class FinishWithResultRunnable implements Runnable {

    private NavigateSaveCallback callback;
    private final Uri uri;

    FinishWithResultRunnable(NavigateSaveCallback callback, Uri uri) {
        this.callback = callback;
        this.uri = uri;
    }

    @Override
    public final void run() {
        Intent i = new Intent();
        i.setData(uri);
        callback.listener.activity.setResult(Activity.RESULT_OK, i);
        callback.listener.activity.finish();
    }
}
