/*
 * Full-screen pager over the image paths passed in the intent. It starts at the given position or,
 * after recreation, at the saved one. The header, touch, share and delete listeners read the
 * package-private pager, imagePaths and displayOptions fields to find the current page and its
 * file. Each page is built by the adapter, and deleting a file ends this activity with result 101.
 */
package com.draratro.motionshot.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImagePagerActivity extends BaseActivity {
    String[] imagePaths;
    ViewPager pager;
    RelativeLayout actionBar;

    DisplayImageOptions displayOptions;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_pager);

        Bundle bundle = getIntent().getExtras();
        imagePaths = bundle.getStringArray("com.draratro.motionshot.gallery.images");
        int pagerPosition = bundle.getInt("com.draratro.motionshot.gallery.image_position", 0);
        if (savedInstanceState != null) {
            // The saved page takes priority over the intent extra, so recreation keeps the current
            // image rather than the one first tapped.
            pagerPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        // Pages load at the exact view size, cached on disk but not in memory, and fade in over
        // 300 ms; separate drawables mark empty and failed loads.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.indicator_analize_05)
                .showImageOnFail(R.drawable.indicator_analize_06).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(this, imagePaths));
        pager.setCurrentItem(pagerPosition);

        // タイトルとアクションバー
        final TextView title = (TextView) findViewById(R.id.TextViewCommonTitle);
        title.setText(R.string.gallery_title);
        actionBar = (RelativeLayout) findViewById(R.id.frameLayoutCommonActionBar);
        actionBar.setBackgroundResource(R.color.actionbar_trans);

        findViewById(R.id.linearLayoutCommonMenuHeader).setOnClickListener(new PagerHeaderClickListener(this));

        findViewById(R.id.pager).setOnTouchListener(new PagerTouchListener(this));

        final ImageView shareButton = (ImageView) findViewById(R.id.imageViewCommonShare);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new ShareClickListener(this));
        final ImageView deleteButton = (ImageView) findViewById(R.id.imageViewCommonDelete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Written under the same key that onCreate reads.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

}
