/*
 * Starts background saves of an edit. It takes the given file name or builds one from the current
 * time, resolves an output path, packs media content values, and hands a SaveRequest to a task:
 * SaveTask with the renderer for saveFrames, GifWriteTask with no renderer for saveImage. The
 * latest task is kept so that cancel can stop it with SUSPENDED_BY_SLEEP.
 */
package com.draratro.motionshot.edit;

import android.content.ContentValues;
import android.content.Context;
import android.webkit.MimeTypeMap;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.StorageUtils;

import java.util.Locale;

public final class MediaSaver {
	private SaveTask saveTask;

	/**
	 * Keys are the media columns title, description, mime_type, _display_name, datetaken and
	 * _data. Both callers pass the title as the display name and an empty description.
	 */
	private static ContentValues buildValues(final String title, final String displayName, final long dateTaken, final String path, final String description, final String mime) {
		final ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("description", description);
		values.put("mime_type", mime);
		values.put("_display_name", displayName);
		values.put("datetaken", dateTaken);
		values.put("_data", path);

		return values;
	}

	private static String buildFilePath(final Context context, final String title, final String mime) {
		// For example, image/gif gives title.gif and a "jpeg" extension becomes "jpg". A MIME type
		// with no known extension puts the text "null" in the name.
		String type = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
		if (type != null) {
			if (type.toLowerCase(Locale.ENGLISH).equals("jpeg")) {
				type = "jpg";
			}
		}

		return StorageUtils.getPicturesOutputDir(context) + "/" + title + "." + type;
	}

	public final void cancel() {
		// Without a task this does nothing.
		if (saveTask != null) saveTask.stop(SaveResult.SUSPENDED_BY_SLEEP);
	}

	public final void saveFrames(final EditSettings settings, final Context context, final FrameRenderer renderer, final SaveCallback callback, final int length, String path, String fileName) {
		final long now = System.currentTimeMillis();
		final String mimeType = FrameRenderer.getMimeType(settings);
		String title;
		if (fileName != null && !fileName.isEmpty()) {
			title = fileName;
		} else {
			title = AppUtils.createFileName(context, now);
		}

		// A caller directory gets a trailing slash and then the bare title, with no extension:
		// "dir" and "clip" give "dir/clip".
		if (path != null && !path.isEmpty()) {
			if (!path.endsWith("/")) {
				path += "/";
			}
			path += title;
		} else {
			path = buildFilePath(context, title, mimeType);
		}

		// Each call replaces saveTask, so cancel reaches only the most recent save.
		saveTask = new SaveTask(this, context, mimeType, length);
		final ContentValues values = buildValues(title, title, now, path, "", mimeType);

		final SaveRequest request = new SaveRequest(path, renderer, settings, values, callback);
		saveTask.execute(new SaveRequest[] { request });
	}

	public final void saveFromStart(final EditSettings settings, final Context context, final FrameRenderer renderer, final SaveCallback callback, String path, String fileName) {
		// Passes a length of 0.
		saveFrames(settings, context, renderer, callback, 0, path, fileName);
	}

	public final void saveImage(final EditSettings settings, final Context context, final SaveCallback callback, final int maxBytes) {
		final long now = System.currentTimeMillis();
		final String title = AppUtils.createFileName(context, now);
		final String mimeType = FrameRenderer.getMimeType(settings);
		final String path = buildFilePath(context, title, mimeType);

		// Re-encodes the source GIF with no renderer, within the caller's size limit.
		saveTask = new GifWriteTask(this, context, mimeType, maxBytes);
		final ContentValues values = buildValues(title, title, now, path, "", mimeType);

		final SaveRequest request = new SaveRequest(path, null, settings, values, callback);
		saveTask.execute(request);
	}
}
