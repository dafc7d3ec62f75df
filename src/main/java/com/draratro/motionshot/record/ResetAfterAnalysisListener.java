package com.draratro.motionshot.record;

import android.content.DialogInterface;
import android.view.WindowManager;

final class ResetAfterAnalysisListener implements DialogInterface.OnClickListener
{
    private RecordActivity activity;
    
    ResetAfterAnalysisListener(RecordActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The editor opens with the frames that were analysed. Keep-screen-on is cleared last so
        // the screen may sleep again.
        activity.startEditActivity();
        activity.updateRecordUi(RecordState.Analyzed);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
}
