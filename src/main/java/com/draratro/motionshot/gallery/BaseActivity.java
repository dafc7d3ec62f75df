/*
 * ImageLoader.getInstance returns the Universal Image Loader singleton, so every subclass shares
 * one loader and its configuration.
 */
package com.draratro.motionshot.gallery;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Gallery screens share the one image loader.
 */
public class BaseActivity extends Activity {
    protected ImageLoader loader = ImageLoader.getInstance();
}
