/*
 * Builds alert dialogs that stay in full-screen mode and ignore the search key, but only when the
 * dialog is opened through this builder's own show().
 */
package com.draratro.motionshot.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

public final class FullscreenAlertBuilder extends AlertDialog.Builder
{
    public FullscreenAlertBuilder(Context context)
    {
        super(context);
    }

    @Override
    public AlertDialog show()
    {
        setOnKeyListener(new SearchKeyBlocker(this));
        // The key listener has to be set before super.show() because the dialog is created from
        // the builder's settings. The window exists only after that call, so the full-screen flag
        // is set afterwards.
        AlertDialog dialog = super.show();
        // Keep the dialog in full screen
        dialog.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return dialog;
    }

}
