/*
 * Bundles the output path, renderer, settings, ContentValues and completion callback into one
 * holder. Every field is final and set once in the constructor, though the referenced objects
 * themselves may still change.
 */
package com.draratro.motionshot.edit;

import android.content.ContentValues;

/**
 * What a SaveTask writes, where, and whom it tells.
 */
final class SaveRequest {
    final String outputPath;
    final FrameRenderer renderer;
    final EditSettings settings;
    final ContentValues values;
    final SaveCallback callback;

    SaveRequest(String outputPath, FrameRenderer renderer, EditSettings settings, ContentValues values,
            SaveCallback callback) {
        this.outputPath = outputPath;
        this.renderer = renderer;
        this.settings = settings;
        this.values = values;
        this.callback = callback;
    }
}
