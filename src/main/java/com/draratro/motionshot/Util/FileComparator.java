/*
 * Orders files by last-modified time, newest first; files with equal times compare as equal.
 */
package com.draratro.motionshot.Util;

import java.io.File;
import java.util.Comparator;

/**
 * Newest file first.
 */
public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
