/*
 * Runs a camera screen that records a burst of preview frames and hands them to analysis. On a
 * shutter press it focuses, then saves preview frames as numbered files at most about 15 per
 * second. Recording ends when the user presses again or a time limit passes, and
 * RecordAnalyzeController then analyses the frames; the result opens EditActivity. The field
 * uiState (Unknown, ModeSelect, Ready, Recording, Analyzing) is changed only through
 * updateRecordUi and decides what the back key, the shutter, onPause and onPreviewFrame do.
 * onCreate builds either the normal screen or a blocking in-call screen, and onResume re-enters
 * Ready. A "dump" extra in an intent replays stored frames straight into analysis.
 */
package com.draratro.motionshot.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.addon.core.runtime.Initializer;
import com.draratro.motionshot.R;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.Util.ImageSaver;
import com.draratro.motionshot.Util.Resolution;
import com.draratro.motionshot.Util.StorageStatus;
import com.draratro.motionshot.Util.StorageUtils;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.edit.FrameRenderer;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.setting.GuideActivity;
import com.draratro.motionshot.update.UpdateCheckTask;
import com.draratro.motionshot.video.RSColorType;
import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RecordActivity extends Activity implements Camera.PreviewCallback {
    private static final String DUMP_KEY = "dump";
    private static final String DUMP_INFO = "/info.json";
    private static final int SHOOT_DELAY = 1000;
    /**
     * 30 s × 2 × 3 = 180,000 ms: how long the in-call dialog stays up before the runnable posted
     * in onCreate acts on it.
     */
    private static final int CALL_WAIT_DELAY = (int) ((TimeUnit.SECONDS.toMillis(30) * 2) * 3);
    /**
     * Recording limit in milliseconds for previews at least RESOLUTION_THRESHOLD wide;
     * chooseFrameLimit picks between this and NORMAL_FRAMERATE_LIMIT.
     */
    private static final int HIGHSPEED_FRAMERATE_LIMIT = 4000;
    /**
     * Recording limit in milliseconds for narrower previews, and also when the preview size is
     * unknown.
     */
    private static final int NORMAL_FRAMERATE_LIMIT = 8000;
    /**
     * Preview width from which the shorter recording limit applies.
     */
    private static final int RESOLUTION_THRESHOLD = 1920;
    /**
     * Length in milliseconds of the focus-frame fade that starts when recording begins.
     */
    private static final int FADE_ANIMATION_DURATION = 200;

    /**
     * Request codes that let onActivityResult tell the guide, editor and dump results apart.
     */
    private static final int REQUEST_GUIDE = 5964;
    private static final int REQUEST_EDIT = 5965;
    private static final int REQUEST_DUMP = 5968;

    // Whether the splash screen was already shown in this process.
    private static boolean splashShown = false;

    private ImageView shootButton;
    private ImageView menuButton;
    private ImageView videoButton;
    ImageView somcMenuButton = null;
    private AlertDialog endRecordDialog = null;
    private AlertDialog partialWarningDialog = null;
    private AlertDialog analyzeErrorDialog = null;
    AlertDialog noCameraDialog = null;
    Handler handler;
    private Thread callWaitThread;
    Runnable pendingRunnable;
    RelativeLayout albumThumbLayout;
    Uri lastMediaUri;
    String lastMediaMimeType;

    ImageView focusImage;
    TextView focusNotification;
    Preview preview;

    private ShutterSound soundPlayer;

    /**
     * Preview callback that draws onto preview.overlayTexture while in Ready; releaseStrobe drops
     * it before recording or analysis so it no longer receives frames.
     */
    private PreviewFrameProcessor strobeOverlay;
    RecordAnalyzeController recordController;
    /**
     * Time of the first recorded frame; onPreviewFrame measures the limit and the 1 s shutter
     * delay from it.
     */
    private long recordStartTime;
    /**
     * Time of the last frame actually handed to frameWriter; skipped frames leave it unchanged, so
     * the next frame is tried again.
     */
    private long lastFrameTime = 0;

    /**
     * Set once in onCreate; when true the normal views, preview and recordController are never
     * created, so onResume and onStop take separate branches.
     */
    private boolean inCall = false;

    private com.sonyericsson.a.a.a resultListener;
    /**
     * True only when the capturing-mode add-on class loaded in the last onResume; it also chooses
     * which thumbnail lookup loadLastThumbnail uses.
     */
    private boolean cameraSelectorReady = false;

    /**
     * Assigned only at the end of updateRecordUi, so code run inside that switch still sees the
     * previous state.
     */
    RecordState uiState = RecordState.Unknown;
    /**
     * Number of frames saved in the current recording; it is the suffix of the next frame file, it
     * is sent to analysis, and startEditActivity uses it to scale the duration.
     */
    int frameCount = 0;

    private ImageSaver frameWriter = new ImageSaver();
    /**
     * Marks a shutter press made while focus was not finished; onPause and onResume clear it so a
     * stale press does not start a recording.
     */
    boolean shootPending = false;
    CapturingModeSelector modeSelector;

    /**
     * True while focus is manual; the focus key then skips its centre-focus path, and
     * enablePreviewFocus clears it.
     */
    boolean focusLocked = false;

    /**
     * Key flags that stay true from key down to key up, so auto-repeated key-down events do not
     * trigger the shutter or focus again.
     */
    private Boolean shutterKeyHeld = false;
    private Boolean focusKeyHeld = false;

    // Set once the update check task has been started.
    private static boolean fileTaskStarted = false;

    /**
     * When this dialog is showing, shouldFetchSplash returns false.
     */
    static AlertDialog sharedWarningDialog;

    /**
     * Fades a view from fully opaque to transparent over FADE_ANIMATION_DURATION; the listener is
     * given this activity and the view.
     */
    final AlphaAnimation createFadeOutAnimation(final View view) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0);
        fadeOut.setDuration(FADE_ANIMATION_DURATION);
        fadeOut.setAnimationListener(new ViewVisibilityAnimationListener(this, view));
        return fadeOut;
    }

    /**
     * Shows or hides the button bar, recording header and progress area together; the controller's
     * progress is changed only when the splash is not visible, so the splash stays uncovered.
     */
    void setControlsVisibility(int visibility) {
        findViewById(R.id.relativeLayoutButtons).setVisibility(visibility);
        findViewById(R.id.relativeLayoutRecordingHeader).setVisibility(visibility);

        findViewById(R.id.linearLayoutProgressIndicator).setVisibility(visibility);
        if (findViewById(R.id.relativeLayoutSplash).getVisibility() != View.VISIBLE) {
            recordController.setProgressVisibility(visibility);
        }
    }

    /**
     * Centres the focus frame on a point by setting all four margins. Example: point (540, 960)
     * with a 100×100 image on a 1080×1920 screen gives left 490, top 910, right 490, bottom 910.
     * CENTER_IN_PARENT is removed so the margins take effect. The size is the measured one, so
     * before layout it is 0 and the image's top-left corner lands on the point.
     */
    void moveFocusImage(int centerX, int centerY) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusImage
                .getLayoutParams();

        int imgWidth = focusImage.getWidth();
        int imgHeight = focusImage.getHeight();

        params.leftMargin = centerX - imgWidth / 2;
        params.topMargin = centerY - imgHeight / 2;
        params.rightMargin = AppUtils.getScreenSize(this).width - (imgWidth + params.leftMargin);
        params.bottomMargin = AppUtils.getScreenSize(this).height - (imgHeight + params.topMargin);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        focusImage.setLayoutParams(params);
    }

    /**
     * Replays a stored capture. The extra "dump" names a directory whose info.json holds width,
     * height, frameCount, duration, isExposureLocked and imageFormat. frameCount is copied to the
     * field because startEditActivity uses it later. The UI switches to Analyzing before
     * startAnalyze. A missing key or unreadable file throws, and the exception is swallowed before
     * anything after it runs.
     */
    private void handleDumpIntent(Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }

        String dump = b.getString(DUMP_KEY);
        if (dump == null) {
            return;
        }

        try {
            AnalyzeParams params = new AnalyzeParams();

            File info = new File(dump + DUMP_INFO);
            InputStream is = new FileInputStream(info);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            JSONObject jsonObject = new JSONObject(json);
            params.width = jsonObject.getInt("width");
            params.height = jsonObject.getInt("height");
            params.frameCount = jsonObject.getInt("frameCount");
            frameCount = params.frameCount;

            long duration = jsonObject.getLong("duration");
            recordController.setStartTime(duration);

            params.isExposureLocked = jsonObject.getBoolean("isExposureLocked");
            params.cacheDir = new File(dump);
            params.colorType = RSColorType.fromCode(jsonObject.getInt("imageFormat"));

            updateRecordUi(RecordState.Analyzing);
            recordController.startAnalyze(params);

            // Clearing the intent stops onResume from replaying the same dump again.
            setIntent(null);
        } catch (Exception ex) {
            // Unreadable dump files are ignored.
        }
    }

    /**
     * Shows a dialog that cannot be cancelled for NO_MEDIA or NO_ENOUGH_SPACE; OK and any other
     * status return without one. Its only button is handled by FinishDialogDismissListener.
     */
    private void showStorageError(StorageStatus status) {
        AlertDialog.Builder builder = null;
        CharSequence message = null;
        switch (status) {
            case OK:
                return;
            case NO_MEDIA:
                message = getResources().getText(R.string.record_nostorage_message);
                break;
            case NO_ENOUGH_SPACE:
                String availSize = Long.toString(500L);
                message = String.format(getResources().getString(
                        R.string.record_noenoughspace_message), availSize);
                break;
            default:
                return;
        }

        builder = new FullscreenAlertBuilder(this).setTitle(
                getResources().getText(R.string.record_nostorage_title)).setMessage(message);
        builder.setCancelable(false).setPositiveButton(R.string.ok, new FinishDialogDismissListener(this));
        // Showing a dialog for an activity that is finishing can fail, so the dialog is skipped
        // then.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Check Camera is available or not
     * 
     * @param context
     * @return true if disabled
     */
    public static boolean isCameraDisabled(Context context) {
        // getCameraDisabled exists from API 14; with a null admin it reports whether any device
        // admin has disabled the camera. Older releases always count as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DevicePolicyManager dpm = (DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            return dpm.getCameraDisabled(null);
        } else {
            return false;
        }
    }

    /**
     * Opens the editor with the recorded duration and image format.
     */
    final void startEditActivity() {
        // Sends the recorded duration and image format to the editor. If the clip result used
        // fewer frames than frameCount - 4, the duration is scaled down. Example: 8000 ms, 120
        // frames, frameNum 58 gives 8000 × 58 / 116 = 4000 ms. With no clip result the duration
        // extra is left out. Controller resources are released only after the editor has been
        // started.
        Intent intent = new Intent(this, EditActivity.class);
        long duration = recordController.getElapsedTime();
        SClipResult result = AppSession.getInstance().getClipResult();
        if (result != null) {
            intent.putExtra("duration", result.frameNum < frameCount - 4
                    ? duration * result.frameNum / (frameCount - 4) : duration);
        }
        RSColorType colorType = recordController.getParams().colorType;
        intent.putExtra("imageFormat", RSColorType.toCode(colorType));
        intent.setAction(Intent.ACTION_VIEW);
        startActivityForResult(intent, REQUEST_EDIT);
        recordController.releaseResources();
    }

    private void scheduleDelayedStart() {
        // Posts ShowNeutralDialogRunnable to run after 1 s on the main thread.
        handler.postDelayed(new ShowNeutralDialogRunnable(this), 1000L);
    }

    final void showNoCameraDialog() {
        AlertDialog.Builder builder = new FullscreenAlertBuilder(this)
                .setTitle(R.string.record_nocamera_title)
                .setMessage(R.string.record_nocamera_message).setCancelable(false)
                .setPositiveButton(R.string.ok, new FinishActivityListener(this));
        // Prevents a second no-camera dialog from stacking on one that is still visible.
        if (!isFinishing() && (noCameraDialog == null || !noCameraDialog.isShowing())) {
            noCameraDialog = builder.show();
        }
    }

    /**
     * Counts ringing and off-hook (dialling or talking) as in a call; idle or any other state
     * returns false.
     */
    final boolean isPhoneInCall() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Restore camera resolution from preference or create default. Image size
     * is saved as index.
     */
    final void restoreCameraSelection() {
        // Applies the saved resolution index. If there is no resolution list, nothing is selected.
        // An index outside the list (negative on first run, or too large after the list shrank) is
        // replaced by the preview's best index and saved. The recording limit is recomputed from
        // whatever size the preview reports at that moment.
        List<Resolution> resolutionList = AppPrefs.getResolutionList(this);
        if (resolutionList == null) {
            return;
        }

        int idx = AppPrefs.getImageResolution(this);
        if (idx < 0 || idx >= resolutionList.size()) {
            idx = preview.findBestSizeIndex();
            AppPrefs.setImageResolution(this, idx);
            recordController.setDurationMs(chooseFrameLimit());
        }

        preview.selectPreviewSize(idx);
    }

    /**
     * Choose the recording limit in milliseconds based on the preview resolution.
     */
    private int chooseFrameLimit() {
        // Returns the recording limit in milliseconds. Example: a 1920×1080 preview gives 4000 and
        // a 1280×720 preview gives 8000; a null size also gives 8000.
        Camera.Size previewSize = preview.getPreviewSize();
        if (previewSize != null && previewSize.width >= RESOLUTION_THRESHOLD) {
            return HIGHSPEED_FRAMERATE_LIMIT;
        }
        return NORMAL_FRAMERATE_LIMIT;
    }

    /**
     * Can be called repeatedly: the overlay is released only once and the texture is simply hidden
     * again.
     */
    private void releaseStrobe() {
        if (strobeOverlay != null) {
            strobeOverlay.release();
            strobeOverlay = null;
        }
        if (preview != null) {
            preview.overlayTexture.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ends a recording and starts analysis; it does nothing unless uiState is Recording. Exposure
     * lock is read before updateRecordUi(Analyzing), because that releases the camera. The loop
     * blocks the calling thread in 100 ms steps until frameWriter finishes, so every saved frame
     * is on disk before analysis reads it. Interrupts are ignored and waiting continues.
     */
    private void finishRecording() {
        if (uiState != RecordState.Recording) {
            return;
        }

        boolean isExposureLocked = preview.isAutoExposureLocked();
        soundPlayer.playSound(ShutterSound.shutterSoundId);
        updateRecordUi(RecordState.Analyzing);
        recordController.updateElapsedTime();

        // Captured before waiting, so the count sent to analysis matches the frames started before
        // recording ended.
        int frames = frameCount;

        File cacheDir = StorageUtils.getCurrentOrDefaultDir(this);
        while (frameWriter.isRunning()) {
            // Wait till the frames are written
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        Camera.Size previewSize = preview.getPreviewSize();
        AnalyzeParams params = new AnalyzeParams();
        params.width = previewSize.width;
        params.height = previewSize.height;
        params.frameCount = frames;
        params.isExposureLocked = isExposureLocked;
        params.cacheDir = cacheDir;
        // Live recordings always pass YUV_420; only dumps read the format from info.json.
        params.colorType = RSColorType.YUV_420;
        recordController.startAnalyze(params);
    }

    /**
     * Relaunch the activity.
     */
    final void relaunch() {
        // Finishes this instance first, then starts a fresh one with ACTION_VIEW so onCreate runs
        // again.
        finish();
        Intent intent = new Intent(this, RecordActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * @return true if connected and the saved version code differs from the
     *         app version, false otherwise.
     */
    private boolean shouldFetchSplash() {
        // Returns false when there is no active network, it is not connected, or
        // sharedWarningDialog is showing. Otherwise it compares the saved "version_code", which
        // defaults to 0, with the installed version code. Example: a fresh install stores nothing,
        // so 0 differs from the installed code and the result is true.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean connected = (networkInfo == null) ? false : networkInfo.isConnected();
        boolean showing = sharedWarningDialog != null && sharedWarningDialog.isShowing();
        if (connected == false || showing) {
            return false;
        }
        int appVersion = AppPrefs.getSettingsPrefs(this).getInt("version_code", 0);
        return appVersion != AppUtils.getVersionCode(this);
    }

    void cancelRecording() {
        // Stops frame delivery before returning to Ready so no late frame can switch the UI back
        // to Recording; the controller camera is released last.
        preview.clearCallback();
        updateRecordUi(RecordState.Ready);
        recordController.releaseCamera();
    }

    /**
     * Returns a thumbnail of the latest image and records its URI and MIME type for viewMedia, or
     * returns null. With the add-on, it takes the newest MediaStore image by DATE_TAKEN. Without
     * it, it takes the first path from AppUtils.listImagePaths and looks up its MINI_KIND
     * thumbnail; any failure there returns the corrupted-file icon instead.
     */
    private Bitmap loadLastThumbnail() {
        Bitmap ret = null;
        if (cameraSelectorReady) {
            String[] projection = { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME,
                    Media.DATE_TAKEN, Media.MIME_TYPE };
            Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, Media.DATE_TAKEN + " DESC");
            // Column indexes 1 and 4 are DATA and MIME_TYPE in the projection above; the URI is
            // stored even when the file no longer exists.
            if (cursor.moveToFirst()) {
                String data = cursor.getString(1);
                lastMediaUri = AppUtils.getMediaStoreImageUri(this, data);
                lastMediaMimeType = cursor.getString(4);
                if (new File(data).exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes a 4000×3000 image as 1000×750, and RGB_565 uses 2
                    // bytes per pixel instead of 4.
                    options.inSampleSize = 4;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;
                    ret = BitmapFactory.decodeFile(data, options);
                }
            }
            cursor.close();

        } else {
            String[] filePaths = AppUtils.listImagePaths(this, false);
            if (filePaths != null && filePaths.length > 0) {
                try {
                    ContentResolver cr = getContentResolver();
                    String[] projection = { MediaStore.Images.Media._ID };
                    String selection = MediaStore.Images.Media.DATA + "=?";
                    String[] selectionArgs = { filePaths[0] };
                    String sortOrder = null;

                    Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, projection, selection,
                            selectionArgs, sortOrder);
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                        c.close();
                        ret = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                                MediaStore.Images.Thumbnails.MINI_KIND, null);
                    } else {
                        if (c != null) {
                            c.close();
                        }
                    }
                    lastMediaUri = AppUtils.getMediaStoreImageUri(this, filePaths[0]);
                    lastMediaMimeType = "image/*";
                } catch (Exception e) {
                    ret = BitmapFactory.decodeResource(getResources(),
                            R.drawable.cam_photo_stack_file_corrupted_icn);
                }
            }
        }
        return ret;
    }

    /**
     * Also clears keep-screen-on, so the screen can time out again once idle.
     */
    final void restoreReadyState() {
        recordController.releaseCamera();
        updateRecordUi(RecordState.Ready);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    final void setFocusing(boolean focusing) {
        shootPending = focusing;
    }

    final void setManualFocus(boolean manual) {
        focusLocked = manual;
    }

    final void openGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivityForResult(intent, REQUEST_GUIDE);
    }

    /**
     * Dismisses any earlier error dialog first so two cannot stack; OK and cancel are handled by
     * separate listeners.
     */
    protected final void showAnalyzeError() {
        AppUtils.dismissDialog(analyzeErrorDialog);
        AlertDialog.Builder builder = new FullscreenAlertBuilder(this);
        builder.setTitle(R.string.analyze_error_title);
        builder.setMessage(R.string.analyze_error_message);
        builder.setPositiveButton(R.string.ok, new RecordDialogClickListener(this));
        builder.setOnCancelListener(new RecordDialogCancelListener(this));

        if (!isFinishing()) {
            analyzeErrorDialog = builder.show();
        }
    }

    protected final void viewMedia(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, mimeType);
        startActivity(intent);
    }

    /**
     * Applies the screen for a state. Ready restores the controls, reloads the thumbnail and
     * recomputes the limit, then either enables focus (camera ready) or starts the surface task;
     * while the preview is paused it does neither. Recording hides navigation, disables the
     * shutter, starts the controller clock and fades the focus frame. Analyzing stops frame
     * delivery and releases the camera.
     */
    protected final void updateRecordUi(RecordState newState) {
        switch (newState) {
            case Unknown:
                break;
            case ModeSelect:
                setControlsVisibility(View.INVISIBLE);
                break;
            case Ready:
                if (somcMenuButton != null) {
                    somcMenuButton.setVisibility(View.VISIBLE);
                }
                setControlsVisibility(View.VISIBLE);
                menuButton.setEnabled(true);
                menuButton.setVisibility(View.VISIBLE);
                videoButton.setEnabled(true);
                videoButton.setVisibility(View.VISIBLE);
                shootButton.setVisibility(View.VISIBLE);
                shootButton.setImageResource(R.drawable.cam_capture_button_video_icn);
                shootButton.setEnabled(true);

                recordController.setRecordState(CaptureEvent.Recording, RecordMode.Camera);
                Bitmap thumnail = loadLastThumbnail();
                if (thumnail != null) {
                    albumThumbLayout.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.imageViewAlbumThumb))
                            .setImageBitmap(thumnail);
                } else {
                    albumThumbLayout.setVisibility(View.INVISIBLE);
                }

                recordController.setDurationMs(chooseFrameLimit());
                recordController.resetUi();
                focusImage.setImageResource(R.drawable.frame_touch);

                if (preview.paused) {
                    // Stopping
                } else {
                    final boolean isReady = preview.isCameraReady();
                    if (isReady) {
                        enablePreviewFocus();
                    } else {
                        preview.startSurfaceTask();
                    }
                }
                break;

            case Recording:

                releaseStrobe();

                if (somcMenuButton != null) {
                    somcMenuButton.setVisibility(View.INVISIBLE);
                }
                menuButton.setVisibility(View.INVISIBLE);
                videoButton.setVisibility(View.INVISIBLE);
                albumThumbLayout.setVisibility(View.INVISIBLE);
                // Disabled so an immediate second press is ignored; onPreviewFrame re-enables it
                // after SHOOT_DELAY.
                shootButton.setEnabled(false);
                shootButton.setVisibility(View.VISIBLE);
                shootButton.setImageResource(R.drawable.cam_capture_button_rec_pressed_icn);
                recordController.startRecording(System.currentTimeMillis());
                AlphaAnimation fadeOut = createFadeOutAnimation(focusImage);
                focusImage.setAnimation(fadeOut);
                soundPlayer.playSound(ShutterSound.focusSoundId);
                break;
            case Analyzing:
                // Frame delivery stops before the camera is released, so no frame arrives after
                // release.
                preview.clearCallback();
                releaseStrobe();
                preview.releaseCamera();
                focusImage.setVisibility(View.INVISIBLE);
                focusNotification.setVisibility(View.INVISIBLE);
                shootButton.setVisibility(View.INVISIBLE);
                shootButton.setEnabled(false);
                break;

        }

        uiState = newState;
    }

    /**
     * Asks whether to continue after a partially failed analysis. Yes is handled by
     * ResetAfterAnalysisListener, and no or back by the exit listeners. Setting it not cancelable
     * means a touch outside cannot close it.
     */
    protected final void showPartialFailureWarning() {
        AppUtils.dismissDialog(partialWarningDialog);
        AlertDialog.Builder builder = new FullscreenAlertBuilder(this);
        builder.setTitle(R.string.analyze_warning_title);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.analyze_partially_failed_dialog, null);
        TextView message = (TextView) dialogView.findViewById(R.id.textViewDialogMessage2);
        message.setText(R.string.analyze_error_message);

        builder.setView(dialogView);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(android.R.string.yes, new ResetAfterAnalysisListener(this));
        builder.setNegativeButton(android.R.string.no, new ExitOnClickListener(this));
        builder.setOnCancelListener(new ExitOnCancelListener(this));
        builder.setCancelable(false);
        if (!isFinishing()) {
            partialWarningDialog = builder.show();
        }
    }

    /**
     * In Ready, the press checks storage, then acts on focus state. Focused starts a session at
     * once. Focusing only marks the press pending. NotFocused marks it pending and starts
     * focusing. In Recording the press ends the recording. Menu and video buttons are disabled in
     * every enabled state, including when a storage error stops the press.
     */
    public final void onShutterPressed() {
        if (!shootButton.isEnabled()) {
            // Ignore presses while the button is disabled.
            return;
        }

        if (uiState == RecordState.Ready) {
            shootButton.setImageResource(R.drawable.cam_capture_button_video_pressed_icn);
        } else if (uiState == RecordState.Recording) {
            shootButton.setImageResource(R.drawable.cam_capture_button_rec_pressed_icn);
        }
        menuButton.setEnabled(false);
        videoButton.setEnabled(false);
        if (uiState == RecordState.Ready) {
            StorageStatus storageStatus = AppUtils.checkStorage(this);
            if (storageStatus != StorageStatus.OK) {
                showStorageError(storageStatus);
                return;
            }

            FocusState focusState = preview.getFocusState();
            switch (focusState) {
                case Focusing:
                    shootPending = true;
                    break;
                case Focused:
                    resetRecordingSession();
                    break;
                case NotFocused:
                    shootPending = true;
                    preview.startFocus();
                    break;

            }
        } else if (uiState == RecordState.Recording) {
            finishRecording();
        }
    }

    /**
     * Prepares Ready for shooting: it reapplies the saved size, focuses on the screen centre
     * (1080×1920 gives 540, 960), places the focus frame there and restarts the preview. The
     * strobe overlay is created and attached only once, needs a known preview size, and the
     * preview_strobe setting defaults to on. Manual focus is cleared at the end.
     */
    public final void enablePreviewFocus() {
        int idx = AppPrefs.getImageResolution(this);
        preview.selectPreviewSize(idx);

        focusNotification.setVisibility(View.VISIBLE);
        focusNotification.setText(R.string.record_tap_to_focus);

        int centerX = AppUtils.getScreenSize(this).width / 2;
        int centerY = AppUtils.getScreenSize(this).height / 2;
        preview.focusAt(centerX, centerY);

        moveFocusImage(centerX, centerY);
        focusImage.setVisibility(View.VISIBLE);

        preview.restartPreview();

        boolean preview_strobe = AppPrefs.getSettingsPrefs(this).getBoolean(
                "preview_strobe", true);
        if (preview_strobe) {
            if (preview != null) {
                if (strobeOverlay == null) {
                    Camera.Size previewSize = preview.getPreviewSize();
                    if (previewSize != null) {
                        strobeOverlay = new PreviewFrameProcessor(preview.overlayTexture,
                                previewSize);
                        preview.setPreviewCallback(strobeOverlay);
                    }
                }
                preview.overlayTexture.setVisibility(View.VISIBLE);
            }
        } else {
            preview.overlayTexture.setVisibility(View.GONE);
        }
        focusLocked = false;
    }

    /**
     * Shows a terms dialog that cannot be cancelled; it is kept in endRecordDialog so onPause can
     * finish the activity if it is still open.
     */
    public final void confirmEndRecording() {
        AlertDialog.Builder builder = AppUtils.createTermsDialog(this);
        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this))
                .setNegativeButton(R.string.cancel, new FinishDialogClickListener(this))
                .setCancelable(false);
        if (!isFinishing()) {
            endRecordDialog = builder.show();
        }
    }

    /**
     * Resets the frame counter and creates a new timestamp directory before focusing, so frame
     * numbering starts at 0 for the new session; this activity is passed to autoFocus and is also
     * the Camera.PreviewCallback.
     */
    protected final void resetRecordingSession() {
        frameCount = 0;
        StorageUtils.createTimestampDir(this);

        preview.autoFocus(this);
    }

    /**
     * SplashAnimationListener receives the end of the fade.
     */
    public final void fadeOutSplash() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        anim.setAnimationListener(new SplashAnimationListener(this));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayoutSplash);
        layout.startAnimation(anim);
    }

    /**
     * Stops the camera before warning, then posts OverheatDelayedRunnable after 2 s. The dialog
     * ignores outside touches, and its key events go to OverheatKeyListener.
     */
    public final void showOverheatWarning() {
        recordController.updateElapsedTime();
        preview.clearCallback();
        releaseStrobe();
        preview.releaseCamera();
        handler.postDelayed(new OverheatDelayedRunnable(this), 2000);

        AlertDialog.Builder builder = new FullscreenAlertBuilder(this);
        builder.setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.record_reaching_high_temperatures)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, new FinishDialogButtonListener(this))
                .setOnKeyListener(new OverheatKeyListener(this));

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * After the guide, the splash waits another second if a splash fetch is still due, otherwise
     * it fades. After the editor, the screen returns to Ready and the camera and FrameRenderer are
     * released. A dump result is handled only when data is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GUIDE) {
            if (shouldFetchSplash()) {
                scheduleDelayedStart();
            } else {
                fadeOutSplash();
            }
        } else if (requestCode == REQUEST_EDIT) {
            updateRecordUi(RecordState.Ready);
            recordController.releaseCamera();
            FrameRenderer.release();
        } else if (requestCode == REQUEST_DUMP && data != null) {
            handleDumpIntent(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the mode selector, leaves from Ready, cancels an active recording, or lets
        // the controller ask during analysis.
        switch (uiState) {
            case Unknown:
                // Do nothing
                break;

            case ModeSelect:
                if (modeSelector != null) {
                    modeSelector.close();
                }
                updateRecordUi(RecordState.Ready);
                break;

            case Ready:
                super.onBackPressed();
                break;

            case Recording:
                cancelRecording();
                break;

            case Analyzing:
                recordController.showBackDialog();
                break;

            default:
                super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When started with FLAG_ACTIVITY_BROUGHT_TO_FRONT this instance finishes without building
        // a screen. Initializer.init still runs on every path, including that one and the in-call
        // path.
        super.onCreate(savedInstanceState);

        handler = new Handler();
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            android.support.v4.a.a.c(this);
            AppUtils.setFullscreen(this);

            // During a call only a black view and a warning are shown. A runnable posted after
            // CALL_WAIT_DELAY (180,000 ms) and a separate thread both get the dialog; onDestroy
            // interrupts that thread.
            inCall = isPhoneInCall();
            if (inCall) {
                View dummy = new View(this);
                dummy.setBackgroundColor(Color.BLACK);
                setContentView(dummy);

                AlertDialog.Builder builder = new FullscreenAlertBuilder(
                        this)
                        .setTitle(R.string.record_calling_title)
                        .setMessage(R.string.record_calling_message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok, new FinishOnClickListener(this))
                        .setOnKeyListener(new BackKeyListener(this));
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                if (!isFinishing()) {
                    dialog.show();
                }
                handler.postDelayed(new DismissAndFinishRunnable(this, dialog), CALL_WAIT_DELAY);
                callWaitThread = new Thread(new CallWaitThread(this, dialog));
                callWaitThread.start();
            } else {
                // The normal path creates the views, the controller and the listeners that the
                // rest of the lifecycle relies on.
                setContentView(R.layout.activity_record);
                shootButton = (ImageView) findViewById(R.id.buttonShoot);
                shootButton.setImageResource(R.drawable.cam_capture_button_video_pressed_icn);
                shootButton.setOnClickListener(new ShutterClickListener(this));
                recordController = new RecordAnalyzeController(this, new AnalysisResultHandler(this),
                        RecordMode.Camera);

                focusImage = (ImageView) findViewById(R.id.focusImageview);
                focusNotification = (TextView) findViewById(R.id.textViewFocusNotification);

                preview = (Preview) findViewById(R.id.preview);
                preview.setOnTouchListener(new PreviewTouchListener(this));
                preview.setPreviewListener(new CameraStateListener(this));

                StorageStatus storageStatus = AppUtils.checkStorage(this);
                if (storageStatus != StorageStatus.OK) {
                    showStorageError(storageStatus);
                }

                // The local flag becomes true when the first-launch reset or a delayed splash
                // start is scheduled; then the splash stays until those finish, otherwise it fades
                // at once.
                boolean isFirstLaunch = false;
                if (AppPrefs.isFirstLaunch(this)) {
                    isFirstLaunch = true;
                    handler.postDelayed(new ResetRecordTask(this), SHOOT_DELAY);
                } else if (shouldFetchSplash()) {
                    isFirstLaunch = true;
                    scheduleDelayedStart();
                }
                // The splash shows on first launch, when a fetch is due, or once per process via
                // the static splashShown.
                if (AppPrefs.isFirstLaunch(this) || shouldFetchSplash() || splashShown == false) {
                    RelativeLayout splash = (RelativeLayout) findViewById(R.id.relativeLayoutSplash);
                    ImageView imageSplash = (ImageView) splash.findViewById(R.id.imageViewSplashBg);

                    final File dir = StorageUtils.getExternalCacheDir(this);
                    final String path = dir.getAbsolutePath();
                    String imagePath = path + "/splash.jpg";
                    File splashImage = new File(imagePath);
                    // Shows the image cached by an earlier download, if any; the download below
                    // overwrites it for the next launch.
                    if (splashImage.exists()) {
                        imageSplash.setImageURI(Uri.fromFile(splashImage));
                    } else {
                        imageSplash.setVisibility(View.GONE);
                    }

                    String baseUrl = "http://splash-server.example/api/motionshot/splash";
                    // nextInt(16) + 1 picks a gallery index from 1 to 16.
                    int index = new Random().nextInt(16) + 1;
                    String galleryUrl = baseUrl + "/assets/img/gallery/" + index + ".jpg";

                    AppUtils.downloadFile(galleryUrl, splashImage);

                    splash.setVisibility(View.VISIBLE);
                    splash.setOnTouchListener(new ConsumeTouchListener(this));

                    recordController.setProgressVisibility(View.INVISIBLE);

                    if (!isFirstLaunch) {
                        fadeOutSplash();
                    }

                    // The static flag makes the update check run at most once per process; its
                    // second argument is true unless this is the first launch.
                    splashShown = true;
                    if (!fileTaskStarted) {
                        fileTaskStarted = true;
                        UpdateCheckTask task = new UpdateCheckTask(this, !AppPrefs.isFirstLaunch(this));
                        task.execute();
                    }
                }
                albumThumbLayout = (RelativeLayout) findViewById(R.id.relativeLayoutAlbumThumb);
                albumThumbLayout.setOnClickListener(new ShootClickListener(this));

                menuButton = (ImageView) findViewById(R.id.imageViewMenu);
                menuButton.setOnClickListener(new OpenSettingListener(this));

                videoButton = (ImageView) findViewById(R.id.imageViewVideo);
                videoButton.setOnClickListener(new OpenGalleryListener(this));

                // Unknown changes no views and only records the state; Ready follows from onResume
                // or the camera listener.
                updateRecordUi(RecordState.Unknown);
                if (soundPlayer == null) {
                    soundPlayer = new ShutterSound();
                }
            }
        }
        Initializer.init(this);
    }

    @Override
    protected void onDestroy() {

        if (resultListener != null) {
            resultListener.b();
            resultListener = null;
        }
        releaseStrobe();

        if (preview != null && preview.isCameraReady()) {
            preview.releaseCamera();
        }

        if (recordController != null) {
            recordController.cancelAnalyze();
            recordController.releaseResources();
            recordController.releaseCamera();
            updateRecordUi(RecordState.Unknown);
        }

        if (partialWarningDialog != null && partialWarningDialog.isShowing()) {
            partialWarningDialog.dismiss();
            partialWarningDialog = null;
        }
        if (analyzeErrorDialog != null && analyzeErrorDialog.isShowing()) {
            analyzeErrorDialog.dismiss();
            analyzeErrorDialog = null;
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        if (callWaitThread != null) {
            callWaitThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * The camera key triggers the shutter; the focus key starts focusing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Need to prevent a duplicate shutter trigger
            if (!shutterKeyHeld) {
                onShutterPressed();
            }
            shutterKeyHeld = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_FOCUS && !focusKeyHeld) {
                if (!focusLocked) {
                    focusKeyHeld = true;
                    // Focus on the preview center like a tap.
                    int centerX = preview.getWidth() / 2;
                    int centerY = preview.getHeight() / 2;
                    Rect focusArea = preview.getFocusRect();
                    if (event.getAction() == KeyEvent.ACTION_DOWN && uiState == RecordState.Ready
                            && focusArea.contains(centerX, centerY)) {
                        FocusState state = preview.getFocusState();
                        if (state != FocusState.Focusing) {
                            preview.focusAt(centerX, centerY);
                            preview.startFocus();
                        }
                        return true;
                    }
                    return false;
                }
                if (uiState == RecordState.Ready) {
                    focusKeyHeld = true;
                    preview.startFocus();
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing either key clears its held flag so the next press is accepted; other keys go
        // to the framework.
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            shutterKeyHeld = false;
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            handled = true;
            focusKeyHeld = false;
        }

        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (EditActivity.isActive()) {
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.draratro.motionshot",
                    "com.draratro.motionshot" + ".edit.EditActivity"));
            i.setAction("com.draratro.motionshot.action.EDIT");
            startActivity(i);
        }

        if (intent != null) {
            handleDumpIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        switch (uiState) {
            case Recording:
                cancelRecording();
                break;
            default:
                break;
        }
        releaseStrobe();
        if (preview != null && (preview.isCameraReady() || preview.isCameraOpening())) {
            preview.releaseCamera();
        }

        if (modeSelector != null) {
            if (modeSelector.isOpened()) {
                modeSelector.close();
            }
            modeSelector.release();
            modeSelector = null;
        }
        shootPending = false;

        if (endRecordDialog != null && endRecordDialog.isShowing()) {
            finish();
        }

        if (focusNotification != null) {
            focusNotification.clearAnimation();
        }

        handler.removeCallbacks(pendingRunnable);

        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        final long now = System.currentTimeMillis();
        if (uiState == RecordState.Ready) {
            updateRecordUi(RecordState.Recording);
            recordStartTime = now;
        }
        final long limit = chooseFrameLimit();
        if (now - recordStartTime > limit) {
            recordController.updateProgress(recordStartTime + limit);
            finishRecording();
        } else {
            recordController.updateProgress(now);

            // 1 second passed. Enable the shooting button.
            if (now - recordStartTime > SHOOT_DELAY) {
                shootButton.setEnabled(true);
                shootButton.setImageResource(R.drawable.cam_capture_button_rec_icn);
            }

            // Pick 15fps frames
            if (now - lastFrameTime >= 66) {
                if (frameWriter.isBusy()) {
                    // Skip the frame
                } else {
                    lastFrameTime = now;
                    // Frame files are numbered from 0 in save order, so analysis can read them as
                    // file 0 to frameCount - 1.
                    frameWriter.save(this, data, "sclip.input.file." + frameCount);
                    frameCount++;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        shootPending = false;

        if (inCall) {
            // Relaunch once the call has ended.
            if (isPhoneInCall() == false) {
                relaunch();
            }
        } else {
            restoreCameraSelection();

            cameraSelectorReady = false;
            ViewGroup modeSelectorContainer = (ViewGroup) findViewById(R.id.modeselector_container);
            somcMenuButton = (ImageView) findViewById(R.id.imageViewSomcMenu);
            try {
                // Throws when the add-on class is absent; the catch below takes any Throwable, so
                // cameraSelectorReady stays false and the selector UI is hidden.
                Class.forName("com.sonymobile.camera.addon.capturingmode.CapturingModeSelector");
                // A selector still open from an earlier resume is closed before it is replaced.
                if (modeSelector != null && modeSelector.isOpened()) {
                    modeSelector.close();
                }
                modeSelector = new CapturingModeSelector(this, modeSelectorContainer);
                modeSelector.setOnModeSelectListener(new ModeSelectListener(this));
                modeSelector.setOnModeFinishListener(new ModeFinishListener(this));

                somcMenuButton.setOnTouchListener(new TouchFeedbackListener(this));
                resultListener = new com.sonyericsson.a.a.a(this);
                resultListener.a();
                resultListener.a(new CallbackListener(this));
                cameraSelectorReady = true;
            } catch (Throwable e) {
                // The capturing mode add-on is not available.
            }
            if (!cameraSelectorReady) {
                modeSelectorContainer.setVisibility(View.GONE);
                somcMenuButton.setVisibility(View.GONE);
                somcMenuButton = null;
            }

            albumThumbLayout.setEnabled(true);
            if (uiState == RecordState.Ready) {
                updateRecordUi(RecordState.Ready);
            } else if (uiState == RecordState.Unknown && preview.isSurfaceAvailable()) {
                updateRecordUi(RecordState.Ready);
            }
            Intent it = getIntent();
            if (it != null) {
                handleDumpIntent(it);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (inCall) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }

}
