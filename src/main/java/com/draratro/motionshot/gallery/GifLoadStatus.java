/*
 * Groups the progress bar, error text and GifView of one pager page so the GIF loader can report
 * its outcome. On success the progress bar is hidden, and on failure the image is replaced by a
 * decoding-error message. Both methods touch views, so they are called from runnables posted to
 * the view's handler.
 */
package com.draratro.motionshot.gallery;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.motionshot.R;

public class GifLoadStatus {

    private final ProgressBar progressBar;
    private final TextView errorView;
    private final GifView gifView;

    GifLoadStatus(final ImagePagerAdapter imagePagerAdapter, final ProgressBar progressBar, final TextView errorView,
            final GifView gifView) {
        this.progressBar = progressBar;
        this.errorView = errorView;
        this.gifView = gifView;
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showError() {
        errorView.setText(R.string.gallery_decoding_error);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
    }
}
