/*
 * Runnable that moves the edit screen into one mode: it tells the editor it is ready, shows the
 * panel matched to the given mode, and only then stores that mode on the editor.
 */
package com.draratro.motionshot.edit;

final class StateUpdater implements Runnable {

    private final EditMode state;
    private BaseEditActivity editor;

    StateUpdater(BaseEditActivity editor, final EditMode state) {
        this.editor = editor;
        this.state = state;
    }

    @Override
    public final void run() {
        this.editor.onReady();

        switch (this.state) {
            case MAIN: {
                editor.showMainPanel();
                break;
            }
            case PREVIEW: {
                editor.hideControls();
                break;
            }
            case TIME: {
                editor.showEditPanel();
                break;
            }
            case OBJECT_COUNT: {
                editor.showPreviewPanel();
                break;
            }
            case EFFECT: {
                editor.showEffectPanel();
                break;
            }
        }

        // Stored after the panel call, so while that call runs editor.state still holds the
        // earlier mode.
        editor.state = this.state;
    }
}
