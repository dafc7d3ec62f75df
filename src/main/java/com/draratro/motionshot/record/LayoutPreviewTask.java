/*
 * Sizes the analyze preview container to the frame's aspect ratio at the container's current
 * height, then shows the view with its bitmap and redraws it.
 */
package com.draratro.motionshot.record;

import android.widget.RelativeLayout;

import com.draratro.motionshot.Util.AppUtils;

final class LayoutPreviewTask implements Runnable {
    private AnalyzeProgressView view;

    LayoutPreviewTask(AnalyzeProgressView analyzeProgressView) {
        this.view = analyzeProgressView;
    }

    @Override
    public final void run() {
        int screenWidth = AppUtils.getScreenSize(this.view.getContext()).width;
        // Both dimensions start as match-parent (-1).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // Width that keeps the frame's aspect ratio at the current height
        int scaledWidth = (int) ((double) this.view.rootView.getHeight() / this.view.height * this.view.width);
        // A frame wider than the screen is centred with equal negative margins: height 1000 and
        // frame 640x480 give width 1333, so on a 1080-wide screen each margin is -126.
        if (scaledWidth > screenWidth) {
            layoutParams.leftMargin = (screenWidth - scaledWidth) / 2;
            layoutParams.rightMargin = (screenWidth - scaledWidth) / 2;
            layoutParams.width = scaledWidth;
        } else {
            // Otherwise there are no margins and the width stays match-parent.
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }
        this.view.rootView.setLayoutParams(layoutParams);
        this.view.show();
        this.view.imageView.setImageBitmap(this.view.bitmap);
        this.view.invalidate();
    }
}
