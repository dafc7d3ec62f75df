package com.draratro.motionshot.record;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handler for the overheat dialog. The activity argument is not kept.
 */
final class OverheatKeyListener
        implements DialogInterface.OnKeyListener
{
    OverheatKeyListener(RecordActivity activity) {
    }

    // swallows every key so the dialog cannot be dismissed
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        return true;
    }
}
