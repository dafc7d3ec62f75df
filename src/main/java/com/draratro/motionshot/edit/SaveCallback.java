/*
 * Receives the saved item's Uri and MIME type, then the final SaveResult.
 */
package com.draratro.motionshot.edit;

import android.net.Uri;

public interface SaveCallback {
	void onSaved(Uri uri, String mimeType);

	void onFinished(SaveResult result);
}
