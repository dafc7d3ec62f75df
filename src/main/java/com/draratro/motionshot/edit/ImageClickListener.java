/*
 * Forwards every click on the view it is attached to into the editor's resolveState, using the
 * editor reference supplied at construction.
 */
package com.draratro.motionshot.edit;

import android.view.View;

/**
 * A tap on the picture shows or hides the panels.
 */
final class ImageClickListener implements View.OnClickListener {
    private final BaseEditActivity editor;

    ImageClickListener(BaseEditActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        editor.resolveState();
    }
}
