/*
 * Opens a tapped grid cell. In video mode it passes the item's content Uri as a string extra to
 * VideoImportActivity. Otherwise it starts the image pager with the whole path array and the
 * tapped position, using request code 102 so ImageGridActivity can reload after a delete.
 */
package com.draratro.motionshot.gallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.draratro.motionshot.video.VideoImportActivity;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
    private ImageGridActivity activity;

    GridItemClickListener(final ImageGridActivity imageGridActivity) {
        activity = imageGridActivity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        if (activity.mode.equals("video")) {
            // The position indexes galleryItems, which onResume loads in video mode.
            final Uri uri = activity.galleryItems.uris[position];
            final Intent intent = new Intent(activity, VideoImportActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("uri", uri.toString());
            activity.startActivity(intent);
        } else {
            final Intent imagePagerIntent = new Intent(activity, ImagePagerActivity.class);
            imagePagerIntent.putExtra("com.draratro.motionshot.gallery.images", activity.imagePaths);
            imagePagerIntent.putExtra("com.draratro.motionshot.gallery.image_position", position);
            activity.startActivityForResult(imagePagerIntent, 102);
        }

    }
}
