/*
 * ImageGridAdapter.getView creates one of these for each image cell it binds, passing that cell's
 * ImageView. Because the adapter resets the scale to CENTER on every bind, the CENTER_CROP set
 * here lasts only until the cell is reused.
 */
package com.draratro.motionshot.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Grid thumbnail callbacks; only onLoadingComplete acts, switching a loaded image to CENTER_CROP while the
 * placeholder stays centered.
 */
final class ThumbnailLoadListener implements ImageLoadingListener {

    /**
     * Kept here instead of being taken from the callback's view argument.
     */
    private final ImageView imageView;

    ThumbnailLoadListener(final ImageGridAdapter imageGridAdapter, final ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * A failed load keeps the failure drawable at the CENTER scale.
     */
    @Override
    public final void onLoadingFailed(String imageUri, View view, final FailReason failReason) {

    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }

}
