/*
 * Background runnable that starts an autofocus on the preview's camera once the camera is ready.
 */
package com.draratro.motionshot.record;

final class AutoFocusTask implements Runnable {
    Preview preview;

    AutoFocusTask(Preview preview) {
        this.preview = preview;
    }

    @Override
    public final synchronized void run() {
        if (this.preview.isCameraReady()) {
            boolean unlockAwbAndAe = this.preview.unlockAwbAndAe();
            try {
                if (unlockAwbAndAe) {
                    // When unlocking white balance and exposure reports true, it waits 1000 ms
                    // before focusing.
                    Thread.sleep(1000L);
                }
                // The camera is checked again after the wait because the preview may have started
                // releasing in the meantime.
                if (!this.preview.releasing && this.preview.isCameraReady()) {
                    this.preview.camera.autoFocus(new AutoFocusDoneCallback(this));
                }
            } catch (Exception e) {
                // Any failure during the wait or the autofocus call leaves the preview marked
                // NotFocused.
                this.preview.focusState = FocusState.NotFocused;
            }
        }
    }
}
