/*
 * Delayed step that moves the editor from TIME mode back to MAIN, reaching the editor through the
 * TimeModeHideTask that scheduled it.
 */
package com.draratro.motionshot.edit;

final class ModeResetTask implements Runnable
{

    private TimeModeHideTask task;

    ModeResetTask(TimeModeHideTask timeModeHideTask)
    {
        this.task = timeModeHideTask;
    }

    @Override
    public void run()
    {
        // If the mode changed during the wait, nothing happens.
        if (task.editor.state == EditMode.TIME)
        {
            task.editor.setState(EditMode.MAIN);
        }
    }
}
