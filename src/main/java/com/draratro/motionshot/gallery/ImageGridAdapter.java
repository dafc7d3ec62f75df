/*
 * Fills the grid with one cell per entry of the activity's imagePaths. Cells are inflated once and
 * then recycled, so every bind resets the GIF badge and the scale type. An entry with a path goes
 * through the image loader, whose ThumbnailLoadListener switches the cell to CENTER_CROP once the
 * image has loaded. A null entry is a video, and its mini thumbnail is fetched from the media
 * store by id.
 */
package com.draratro.motionshot.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.motionshot.R;

public final class ImageGridAdapter extends BaseAdapter {

    private ImageGridActivity activity;

    public ImageGridAdapter(final ImageGridActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.imagePaths.length;
    }

    @Override
    public final Object getItem(final int position) {
        // Cells are identified only by position, never by item object.
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        RelativeLayout view;
        if (convertView == null) {
            view = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
        } else {
            view = (RelativeLayout) convertView;
        }
        // The badge test is case-sensitive: "a.gif" gets the badge and "a.GIF" does not. The scale
        // is reset to CENTER because a recycled cell may still carry CENTER_CROP from an earlier
        // image.
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewGalleryItemGridImage);

        // GIFアイコンを表示
        if (activity.imagePaths[position] != null && activity.imagePaths[position].endsWith(".gif")) {
            view.findViewById(R.id.imageViewGalleryItemGridGifIcon).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.imageViewGalleryItemGridGifIcon).setVisibility(View.GONE);
        }

        // Imageは中央に表示する。
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        if (activity.imagePaths[position] == null) {
            final Uri uri = activity.galleryItems.uris[position];
            final Context context = activity;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            final String path = uri.getPath();
            // The id is the last path segment of the content Uri, so "/external/video/media/42"
            // gives 42. getThumbnail is called here on the UI thread and returns the bitmap
            // directly.
            imageView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    Long.valueOf(path.substring(path.lastIndexOf("/") + 1)), MediaStore.Video.Thumbnails.MINI_KIND,
                    options));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            activity.loader.displayImage(activity.imagePaths[position], imageView, activity.displayOptions,
                    new ThumbnailLoadListener(this, imageView));
        }
        return view;
    }

}
