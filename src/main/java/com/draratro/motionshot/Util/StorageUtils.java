/*
 * Resolves the app's storage folders: a per-session folder named by a timestamp under the external
 * cache directory, and a folder under the public Pictures directory. The static currentDir is
 * state shared by all callers. createTimestampDir sets it, and getCurrentOrDefaultDir returns it,
 * falling back to the cache directory until the first createTimestampDir call.
 */
package com.draratro.motionshot.Util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public final class StorageUtils
{
    private static File currentDir = null;

    public static File getExternalCacheDir(final Context context)
    {
        File dir = context.getExternalCacheDir();
        return dir;
    }

    public static File createTimestampDir(final Context context)
    {
        // Root folder is the external cache directory
        String cacheDir = StorageUtils.getExternalCacheDir(context)
                .getAbsolutePath();

        // Create child folder with name of current timestamp
        String time = AppUtils.formatDateTime(System.currentTimeMillis());
        // The formatted timestamp from AppUtils.formatDateTime becomes the child folder name, so
        // two calls that format to the same text share one folder.
        cacheDir += "/" + time;
        currentDir = new File(cacheDir);
        if (!currentDir.exists())
        {
            // mkdirs creates any missing parents, and an existing folder is reused as it is.
            currentDir.mkdirs();
        }

        return currentDir;
    }

    public static File getCurrentOrDefaultDir(final Context context)
    {
        return currentDir != null ? currentDir : getExternalCacheDir(context);
    }

    public static File getPicturesOutputDir(final Context context)
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File myDir = null;
        if (dir != null)
        {
            dir.mkdirs();
            // Generate the folder path name for the sub directory
            String folderName = "Motion Shot"
                    .replace(" ", "_").toUpperCase(Locale.ENGLISH);
            myDir = new File(dir.toString() + File.separator + folderName);
            // mkdir creates only this last level, which works because the parent was created
            // above; when the public directory is unavailable, null is returned.
            myDir.mkdir();
        }

        return myDir;
    }

}
