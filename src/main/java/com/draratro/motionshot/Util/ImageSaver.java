/*
 * Writes image bytes to files through one background FileSaveThread at a time. save hands data to
 * the running thread's queue or starts a new thread. writeFile does the actual write into the
 * directory from StorageUtils.getCurrentOrDefaultDir.
 */
package com.draratro.motionshot.Util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageSaver {
	private FileSaveThread saveThread;

	/**
	 * Data is queued before start() so a new thread has work from the start; a thread that has
	 * ended is replaced, since a Thread can be started only once.
	 */
	public final void save(Context context, final byte[] data, final String fid) {
		final boolean isRunning = saveThread != null && saveThread.isAlive();
		if (isRunning) {
			saveThread.enqueue(data, fid);
		} else {
			saveThread = new FileSaveThread(this, context);
			saveThread.enqueue(data, fid);
			saveThread.start();
		}
	}
	
	/**
	 * False when no save has been requested yet.
	 */
	public final boolean isBusy() {
		return saveThread == null ? false : saveThread.isBusy();
	}
	
	public final boolean isRunning() {
		return saveThread != null && saveThread.isAlive();
	}

	/**
	 * Returns null for null data or a failed write, otherwise the path. An existing file with the
	 * same name is replaced.
	 */
	protected static String writeFile(Context context, byte[] data, String fid) {
		if (data == null)
			return null;

		boolean isMediaAvailable = false;
		boolean isMediaWritable = true;
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isMediaAvailable = true;
			isMediaWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isMediaAvailable = true;
			isMediaWritable = false;
		} else {
			isMediaWritable = false;
		}

		// fid is used as the file name exactly as given.
		final File file = new File(StorageUtils.getCurrentOrDefaultDir(context), 
					fid);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			// The stream is closed in finally even when the write fails, and a failed write
			// returns null.
			out = new FileOutputStream(file.getPath());
			out.write(data);
		} catch (final IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
				}
			}
		}
		return file.getPath();
	}

}
