/*
 * A filename filter for directory listings that keeps names ending in .jpg or .gif.
 */
package com.draratro.motionshot.Util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the media the editor saves: JPEG and GIF files.
 */
public class FileNameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // The English locale keeps lowercasing independent of the device's language; .JPG passes,
        // but .jpeg does not.
        String lower = name.toLowerCase(java.util.Locale.ENGLISH);
        return lower.endsWith(".jpg") || lower.endsWith(".gif");
    }
}
