/*
 * Base for the gallery screens. Subclasses assign listView to their grid or list, and other
 * classes cast it to the concrete type.
 */
package com.draratro.motionshot.gallery;

import android.widget.AbsListView;

/**
 * Gallery screen built around one list or grid.
 */
public class ListBaseActivity extends BaseActivity {
    protected AbsListView listView;
}
