package com.draratro.motionshot.gallery;

import android.widget.ImageView;

import com.a.a.b.a.a_2;
import com.a.a.b.a.d;

/**
 * Grid thumbnail callbacks; only b() acts, switching a loaded image to CENTER_CROP while the
 * placeholder stays centered.
 */
final class ThumbnailLoadListener implements d {

    private final ImageView imageView;

    ThumbnailLoadListener(final ImageGridAdapter imageGridAdapter, final ImageView imageView2) {
        imageView = imageView2;
    }

    @Override
    public final void a() {

    }

    @Override
    public final void b() {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public final void a(final a_2 failReason) {

    }

}
