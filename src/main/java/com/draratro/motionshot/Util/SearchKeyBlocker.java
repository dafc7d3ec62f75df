/*
 * Dialog key listener that consumes the search key so it never reaches the dialog, and returns
 * false to let every other key through.
 */
package com.draratro.motionshot.Util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlocker implements DialogInterface.OnKeyListener
{
    /**
     * The builder argument is not stored.
     */
    SearchKeyBlocker(FullscreenAlertBuilder builder)
    {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            return true; // Don't pass this key along
        }
        return false;
    }
}
