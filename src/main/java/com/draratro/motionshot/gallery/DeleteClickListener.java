package com.draratro.motionshot.gallery;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

final class DeleteClickListener implements View.OnClickListener {
    /**
     * DeleteConfirmListener reaches the activity through this field.
     */
    ImagePagerActivity activity;

    DeleteClickListener(final ImagePagerActivity imagePagerActivity) {
        activity = imagePagerActivity;
    }

    @Override
    public final void onClick(final View v) {
        final int position = activity.pager.getCurrentItem();
        String path = activity.imagePaths[position];

        // pathに"file://"が含まれていたら取り除く。
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }

        final AlertDialog.Builder dialog = new FullscreenAlertBuilder(activity);

        dialog.setTitle(R.string.gallery_confirm_delete_file_title);
        dialog.setMessage(R.string.gallery_confirm_delete_file_description);
        dialog.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this, path));
        dialog.setNegativeButton(android.R.string.no, new DeleteCancelListener(this));
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        // The back key dismisses the dialog without deleting.
        dialog.setCancelable(true);
        dialog.show();

    }
}
