/*
 * Negative button of the analyzing back dialog; it does nothing, so analysis continues while the
 * dialog closes.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener(RecordAnalyzeController recordAnalyzeController) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
