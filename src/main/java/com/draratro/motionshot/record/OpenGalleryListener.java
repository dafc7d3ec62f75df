/*
 * Click handler that starts ImageGridActivity with a view action and a "mode" extra set to
 * "video", using the activity passed in as the launching context.
 */
package com.draratro.motionshot.record;

import android.content.Intent;
import android.view.View;

import com.draratro.motionshot.gallery.ImageGridActivity;

final class OpenGalleryListener implements View.OnClickListener
{
    private RecordActivity activity;
    
    OpenGalleryListener(RecordActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("mode", "video");
        activity.startActivity(intent);
    }
}
