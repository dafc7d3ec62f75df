/*
 * Opens the share dialog for the pager's current image. It resolves the file's media store Uri and
 * passes it to ShareManager, with an effect type chosen by file extension. A file with no Uri gets
 * an unknown-error toast instead.
 */
package com.draratro.motionshot.gallery;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.edit.EditSettings;
import com.draratro.motionshot.edit.EffectType;
import com.draratro.motionshot.share.ShareManager;

final class ShareClickListener implements View.OnClickListener {
    private ImagePagerActivity activity;

    ShareClickListener(final ImagePagerActivity imagePagerActivity) {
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

        // ShareManagerを呼び出す
        final EditSettings editSettings = new EditSettings();

        // Gifの場合はアニメーションと同じに表示させる。
        if (path.endsWith(".gif")) {
            // GIFs are shared as animations, and everything else as a normal image.
            editSettings.effect = EffectType.ANIMATION;
        } else {
            editSettings.effect = EffectType.NORMAL;
        }

        editSettings.sourceUri = AppUtils.getMediaStoreImageUri(activity, path);
        if (editSettings.sourceUri == null) {
            AppUtils.showToast(activity, R.string.other_error_unknown);
            return;
        }
        editSettings.visible = false;

        AlertDialog.Builder dialog = ShareManager.createDialog(activity, editSettings);
        dialog.setNeutralButton(R.string.close, null);
        AlertDialog alert = dialog.show();

        // Called after show, because the AlertDialog exists only once show has returned it.
        ShareManager.attachDialog(activity, alert);
    }
}
