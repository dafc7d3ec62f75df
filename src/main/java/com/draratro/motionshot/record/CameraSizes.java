/*
 * Copies the camera's preview size list into a new ArrayList, so a caller can sort or remove
 * entries without touching the list from Camera.Parameters.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

final class CameraSizes {

    /**
     * A modifiable copy of the camera's preview sizes.
     */
    static List getSupportedPreviewSizes(Camera.Parameters parameters) {
        return new ArrayList<Camera.Size>(parameters.getSupportedPreviewSizes());
    }
}
