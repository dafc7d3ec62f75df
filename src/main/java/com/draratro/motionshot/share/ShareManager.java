/*
 * Builds a chooser for the picture in EditSettings. It queries the activities that accept an
 * ACTION_SEND of the picture's type and lists their labels. A tap sends a copy of the intent to
 * that exact activity. attachDialog must be called after show, when the dialog's window exists.
 */
package com.draratro.motionshot.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.WindowManager;

import com.draratro.motionshot.R;
import com.draratro.motionshot.edit.EditSettings;
import com.draratro.motionshot.edit.FrameRenderer;

import java.util.List;

/**
 * Share dialog for a saved picture: it lists the apps that take it and sends it to the chosen one.
 */
public class ShareManager {

    public static AlertDialog.Builder createDialog(final Activity activity, EditSettings settings) {
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(FrameRenderer.getMimeType(settings));
        // The stream is the picture's sourceUri; the read flag lets the receiving app open it.
        send.putExtra(Intent.EXTRA_STREAM, settings.sourceUri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager pm = activity.getPackageManager();
        // Matches the intent as built here, so the list holds only apps that accept this type.
        final List<ResolveInfo> apps = pm.queryIntentActivities(send, 0);
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(pm);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.share_title);
        if (labels.length == 0) {
            // With no app found, a message replaces the list.
            return builder.setMessage(R.string.share_no_app);
        }
        return builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo app = apps.get(which);
                // Copying keeps the shared template unaddressed, so each tap sets its own
                // component.
                Intent chosen = new Intent(send);
                // An explicit component skips the system chooser and opens exactly the activity
                // that was tapped.
                chosen.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                activity.startActivity(chosen);
            }
        });
    }

    /**
     * Keeps the shown dialog full screen, as the app's other dialogs are.
     */
    public static void attachDialog(Activity activity, AlertDialog dialog) {
        // getWindow must return a window here; that holds once the dialog has been created or
        // shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
