/*
 * Reports image loader progress for one pager page. It shows the spinner when loading starts and
 * hides it when loading completes. On failure it replaces the image with a message chosen by the
 * failure type. All three are loader callbacks overridden from AppUtils.
 */
package com.draratro.motionshot.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;

final class ImageLoadStatusListener extends AppUtils {

    /**
     * All three views belong to the single page this listener was created for.
     */
    private final ProgressBar progressBar;
    private final TextView errorView;
    private final ImageView imageView;

    ImageLoadStatusListener(final ImagePagerAdapter imagePagerAdapter, final ProgressBar progressBar,
            final TextView errorView, final ImageView imageView) {
        this.progressBar = progressBar;
        this.errorView = errorView;
        this.imageView = imageView;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, final FailReason failReason) {
        // Each listed FailReason type picks its own string; any other type leaves whatever text
        // the view already had.
        switch (failReason.getType()) {
            case IO_ERROR: {
                errorView.setText(R.string.gallery_io_error);

            }
                break;

            case DECODING_ERROR: {
                errorView.setText(R.string.gallery_decoding_error);
            }
                break;

            case NETWORK_DENIED: {
                errorView.setText(R.string.gallery_network_error);
            }
                break;

            case OUT_OF_MEMORY: {
                errorView.setText(R.string.gallery_out_of_memory_error);
            }
                break;

            case UNKNOWN: {
                errorView.setText(R.string.other_error_unknown);
            }
                break;
        }

        // Placed after the switch, so every failure hides the spinner and the image and shows the
        // text.
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }
}
