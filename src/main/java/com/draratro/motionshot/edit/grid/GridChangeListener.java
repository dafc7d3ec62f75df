package com.draratro.motionshot.edit.grid;

import com.draratro.motionshot.edit.EditSettings;

/**
 * Provides the callback method used to handle changes to the Grid view's state.
 * 
 */
public interface GridChangeListener {
    /**
     * This method is called whenever the state of the grid changes.
     * 
     * @param params
     */
    void onGridChanged(EditSettings params);
}
