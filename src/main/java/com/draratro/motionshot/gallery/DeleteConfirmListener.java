/*
 * Runs once a delete is confirmed. It finds the image's media store row by its file path, deletes
 * that row through the content resolver, and on success shows a toast, returns result 101 to the
 * caller and closes the pager. If the file is gone, no row matches, or nothing is deleted, the
 * dialog just closes with no message.
 */
package com.draratro.motionshot.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private DeleteClickListener owner;
    private final String path;

    DeleteConfirmListener(final DeleteClickListener deleteClickListener, final String path) {
        owner = deleteClickListener;
        this.path = path;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        boolean deleted = false;
        final File file = new File(path);

        // ファイルの存在を確認する。
        if (file.exists()) {
            final String[] columns = new String[] {
                    MediaStore.Images.Media._ID, MediaStore.MediaColumns.DATA
            };
            final ContentResolver resolver = owner.activity.getContentResolver();
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "_data = ?",
                    new String[] {
                        path
                    }, null);
            if (cursor.getCount() != 0) {
                // Only the first matching row is used, even if several share the path.
                cursor.moveToFirst();
                final Uri.Builder builder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
                final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // Appends the row id, so id 42 gives …/images/media/42, and the delete below
                // targets that single row.
                final Uri uri = ContentUris.appendId(builder, id).build();
                final int count = resolver.delete(uri, null, null);
                if (count > 0) {
                    deleted = true;
                }
            }
            cursor.close();
        }

        // 削除出来た場合、Toast表示を行う。
        if (deleted) {
            AppUtils.showToast(owner.activity, R.string.gallery_deleted_file);

            // 削除を行ったことを親Activityへ知らせる。
            owner.activity.setResult(101);
            owner.activity.finish();
        }

    }
}
