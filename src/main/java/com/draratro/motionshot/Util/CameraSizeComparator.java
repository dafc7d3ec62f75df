/*
 * Orders Camera.Size objects by pixel area, largest first, so that sorting a list of sizes puts
 * the biggest one at the front.
 */
package com.draratro.motionshot.Util;

import android.hardware.Camera;

import java.util.Comparator;

public final class CameraSizeComparator implements Comparator<Object>
{
    @Override
    public int compare(final Object objA, final Object objB)
    {
        Camera.Size a = (Camera.Size) objA;
        Camera.Size b = (Camera.Size) objB;
        // Subtracting a's area from b's puts the larger size first: a = 1920x1080 and b = 1280x720
        // give 921600 - 2073600, a negative result, so a sorts ahead.
        return b.width * b.height - a.width * a.height;
    }
}
