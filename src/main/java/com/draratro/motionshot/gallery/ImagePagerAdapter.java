/*
 * Builds the pages of the image pager. A path ending in ".gif" gets a GifView page that decodes
 * the file itself on a background thread and reports through GifLoadStatus. Every other path goes
 * to the shared image loader, with an ImageLoadStatusListener driving that page's spinner and
 * error text. Each page's root view is both added to the pager and returned as its key.
 */
package com.draratro.motionshot.gallery;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.motionshot.R;

final class ImagePagerAdapter extends PagerAdapter {
    private ImagePagerActivity activity;
    private String[] imagePaths;
    private LayoutInflater inflater;

    ImagePagerAdapter(final ImagePagerActivity imagePagerActivity, final String[] imagePaths) {
        super();
        activity = imagePagerActivity;
        this.imagePaths = imagePaths;
        inflater = imagePagerActivity.getLayoutInflater();
    }

    @Override
    public final int getCount() {
        return imagePaths.length;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // The key returned by instantiateItem is the page view itself, so comparing the two is
        // enough.
        return view.equals(object);
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        final View imageLayout;
        String path = imagePaths[position];
        // Gifの場合、GIFViewを生成する
        if (path.endsWith(".gif")) {
            imageLayout = inflater.inflate(R.layout.item_pager_gif, container, false);

            // pathに"file://"が含まれていたら取り除く。
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }

            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // Stays visible until LoadSuccessRunnable or LoadErrorRunnable hides it.
            progressBar.setVisibility(View.VISIBLE);
            final GifView gifView = (GifView) imageLayout.findViewById(R.id.gifview);
            final TextView errorView = (TextView) imageLayout.findViewById(R.id.errorTextView);
            gifView.setPath(path);
            gifView.load(new GifLoadStatus(this, progressBar, errorView, gifView));
        } else {
            imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            final TextView errorView = (TextView) imageLayout.findViewById(R.id.errorTextView);

            activity.loader.displayImage(path, imageView, activity.displayOptions,
                    new ImageLoadStatusListener(this, progressBar, errorView, imageView));
        }

        ((ViewPager) container).addView(imageLayout, 0);
        return imageLayout;
    }

    /**
     * Removes the view that instantiateItem returned for this position.
     */
    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
