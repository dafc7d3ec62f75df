package com.draratro.motionshot.edit;

import android.graphics.Point;

/**
 * EditStateController receives state changes from the edit views and forwards them to
 * BaseEditActivity.
 */
public class EditStateController
{
    /**
     * The main activity this state controller interacts with to conduct edit operations
     */
    final BaseEditActivity activity;

    /**
     * The last recorded position of the selected grid point, and whether it has moved since.
     */
    private Point lastPoint;
    private boolean pointChanged;

    /**
     * Instantiate an EditStateController for the specified BaseEditActivity instance.
     * @param activity BaseEditActivity to manage state for
     */
    EditStateController(BaseEditActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Show the controls if hidden, otherwise resume editing, and clear the time labels.
     */
    public void onBackPressed()
    {
        // activity is set only in the constructor, so it is null only when constructed with null.
        if (activity != null) {
            if (!activity.visible) {
                // Show controls and refresh the current effect
                activity.visible = true;
                activity.updateEffect(null);
            } else if ((activity.dialog != null) && activity.dialog.isShowing()) {
                // While the dialog is showing, resume only if the current effect is not ANIMATION
                if ((BaseEditActivity.currentEffect != null) && (BaseEditActivity.currentEffect.effect != EffectType.ANIMATION))
                    activity.resumeEditing();
            } else {
                activity.resumeEditing();
            }

            // Clear the time labels
            activity.startTimeView.setText("");
            // The labels are cleared in every branch, including when the controls were hidden.
            activity.endTimeView.setText("");
        }
    }

    /**
     * Receive update from edit view(s) that state has changed and take action for any state needing
     * to be updated.
     *
     * @param data New effect with any user modifications applied
     */
    public void onEffectChanged(EditSettings data)
    {
        // If grid location hasn't been recorded yet, initialize it and record it now.
        if (data.gridSettings.selected != null) {
            // The point from the first call with a selection stays the reference. Later calls
            // compare against it, not against the previous call, so pointChanged stays set until
            // deselection.
            if (lastPoint == null)
                lastPoint = new Point(data.gridSettings.selected.state.offset);

            // Record whether the selected point moved.
            if (!data.gridSettings.selected.state.offset.equals(lastPoint)) {
                // Example: dragging a point and releasing skips resolveState, while tapping
                // without moving calls it.
                pointChanged = true;
            }
        } else {
            // No grid point is selected.  If the selected point did not move, resolve the edit state.
            if (!pointChanged)
                activity.resolveState();

            // Clear point changed flag and last location setting
            lastPoint = null;
            // Reset on deselection, so the next selection records a new starting point.
            pointChanged = false;
        }

        // Striped settings resolve the state outside PREVIEW and MAIN. This can run in addition to
        // the deselection branch above.
        if (data.isStriped() && (activity.state != EditMode.PREVIEW)
                && (activity.state != EditMode.MAIN))
        {
            activity.resolveState();
        }

        // The data is always forwarded, including after resolveState.
        activity.updateEffect(data);
    }

    /**
     * The edit view(s) call this on change to their state.
     */
    public void onRefresh()
    {
        activity.scheduleUpdate();
    }
}
