/*
 * Hides the editor's progress view and, while the editor is in TIME mode, arms a three-second
 * timer that switches it back to MAIN through ModeResetTask.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class TimeModeHideTask implements Runnable
{

    final BaseEditActivity editor;

    TimeModeHideTask(BaseEditActivity editor)
    {
        this.editor = editor;
    }

    @Override
    public void run()
    {
        // After 3 seconds, reset the mode
        if (editor.state == EditMode.TIME)
        {
            if (editor.pendingUpdate != null)
            {
                // Removing the earlier ModeResetTask first makes each run restart the countdown
                // instead of stacking several resets.
                editor.handler.removeCallbacks(editor.pendingUpdate);
            }
            editor.pendingUpdate = new ModeResetTask(this);
            editor.handler.postDelayed(editor.pendingUpdate, 3L * 1000L);
        }
        // The progress view is hidden in every mode, not only in TIME.
        if (editor.progressView != null)
        {
            editor.progressView.setVisibility(View.GONE);
        }
    }
}
