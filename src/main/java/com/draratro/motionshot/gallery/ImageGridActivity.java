/*
 * Shows the gallery grid for images or, when started with mode "video", for videos. onCreate sets
 * up the image loader and the click listeners once. onResume rebuilds the item list and the
 * adapter on every return, so added or deleted files show up, and scrolls back to the first
 * visible cell saved in onPause. A result of 101 from the pager, sent after a delete, also posts a
 * GridReloadRunnable.
 */
package com.draratro.motionshot.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageGridActivity extends ListBaseActivity {
    /**
     * Read by the adapter and click listener by position. A null entry makes the adapter draw a
     * video thumbnail from galleryItems.uris at the same index.
     */
    String[] imagePaths;
    DisplayImageOptions displayOptions;
    private ImageLoaderConfiguration imageLoader;
    private ImageGridAdapter adapter;
    private int scrollPosition = 0;
    private Handler handler;
    GalleryItems galleryItems;

    /**
     * Empty means image mode; only the exact string "video" switches to videos.
     */
    String mode = "";

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the pager's request code, and 101 is the result DeleteConfirmListener sets.
        if ((requestCode == 102) && (resultCode == 101)) {
            handler.post(new GridReloadRunnable(this));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setFullscreen(this);
        setContentView(R.layout.activity_image_grid);

        handler = new Handler();

        // インテントの受信
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getString("mode", mode);
        }

        listView = (GridView) findViewById(R.id.gridview);
        // Ten loader threads fetch thumbnails in parallel.
        imageLoader = new ImageLoaderConfiguration.Builder(this).threadPoolSize(10).build();
        loader.init(imageLoader);

        // Loading, empty and failed cells get placeholder drawables; RGB_565 uses half the memory
        // per pixel of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.gallely_loading).showImageForEmptyUri(R.drawable.gallery_broken)
                .showImageOnFail(R.drawable.gallery_broken).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

        listView.setOnItemClickListener(new GridItemClickListener(this));

        // ヘッダークリック
        findViewById(R.id.linearLayoutCommonMenuHeader).setOnClickListener(new GridHeaderClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (listView != null) {
            // 表示位置を記憶する。
            scrollPosition = listView.getFirstVisiblePosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final TextView title = (TextView) findViewById(R.id.TextViewCommonTitle);
        if (mode.equals("video")) {
            title.setText(R.string.gallery_title_video);
            galleryItems = AppUtils.loadVideoList(this);
            imagePaths = galleryItems.paths;
        } else {
            title.setText(R.string.gallery_title);
            imagePaths = AppUtils.listImagePaths(this, true);
        }
        adapter = new ImageGridAdapter(this);
        ((GridView) listView).setAdapter(adapter);
        // Restores the saved position; if item 24 was the first visible cell, the grid returns to
        // 24.
        listView.setSelection(scrollPosition);
    }
}
