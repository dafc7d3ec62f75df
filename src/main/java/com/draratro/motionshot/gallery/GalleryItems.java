/*
 * Holds a media list as two arrays that callers read at the same index, a path and its content
 * Uri.
 */
package com.draratro.motionshot.gallery;

import android.net.Uri;

public final class GalleryItems {
    public String[] paths;
    public Uri[] uris;

    public GalleryItems(String[] paths, Uri[] uris) {
        this.paths = paths;
        this.uris = uris;
    }
}
