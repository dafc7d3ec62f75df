/*
 * Exports the current edit off the UI thread: it writes either a JPEG of the rendered frame or a
 * GIF encoded frame by frame. It then adds the file to MediaStore and reports to a SaveCallback.
 * onPreExecute shows a progress dialog for non-JPEG saves. doInBackground runs save, which
 * dispatches to writeAnimation, and publishProgress feeds the dialog as frames are encoded. A
 * cancelled flag, set by stop or by the dialog's cancel button, is polled per frame and decides
 * the outcome reported in onPostExecute.
 */
package com.draratro.motionshot.edit;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore.Images.Media;

import com.draratro.motionshot.R;
import com.draratro.common.gif.GifEncoder;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * Save task to export edited image/gif to storage. Notifies MediaStore about the new media.
 */
public class SaveTask extends AsyncTask {

    private String            mimeType;
    private Context           context;
    protected ProgressDialog  progressDialog;
    /**
     * Set on the UI thread by stop or CancelDialogListener and read on the worker thread by save
     * and the frame loop.
     */
    protected boolean         cancelled    = false;
    /**
     * When above zero, it picks the Tumblr dialog title and sets a size limit on the encoder.
     */
    protected int             tumblrLevel  = 0;
    private SaveCallback      callback;
    /**
     * Stays SUCCESS unless a stop, a cancel or an error replaces it.
     */
    private SaveResult        result       = SaveResult.SUCCESS;

    public SaveTask(MediaSaver task, Context context, String mimeType,
            int tumblrLevel) {
        this.mimeType = mimeType;
        this.tumblrLevel = tumblrLevel;
        this.context = context;
    }

    /**
     * Only the first request is used.
     */
    private Uri save(SaveRequest... saveRequests) {
        final SaveRequest saveRequest = saveRequests[0];
        String outputPath = saveRequest.outputPath;
        final ContentValues values = saveRequest.values;
        // The callback comes only from the request, so if save never runs, onPostExecute reports
        // nothing.
        callback = saveRequest.callback;
        EditSettings settings = saveRequest.settings;

        FileOutputStream outputStream = null;
        boolean compressed = false;
        File imageFile = new File(outputPath);
        // If the file cannot be created, null is returned with the callback already set. Unless
        // the task was cancelled, onPostExecute then reports UNKNOWN_ERROR.
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }

        try {
            outputStream = new FileOutputStream(imageFile);
            compressed = false;

            // Animation effects go to writeAnimation. Any other effect saves the current frame
            // bitmap as a JPEG at quality 90.
            if (EditSettings.isAnimation(settings.effect)) {
                compressed = writeAnimation(settings, outputStream);
                // {1, 1} sets the bar to 100 percent.
                this.publishProgress(new Integer[] { 1, 1 });

                // Give the user some time to see the 100% filled progress bar.
                Thread.sleep(200);
            } else {

                // JPEG
                Bitmap bm = FrameRenderer.getFrameBitmap();
                if (bm == null) {
                    // A missing bitmap becomes an exception, so the catch returns null.
                    throw new InvalidParameterException();
                }

                compressed = bm.compress(CompressFormat.JPEG, 90, outputStream);
            }

        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(outputStream);
            // On cancel or a failed write, the partial file is deleted and null is returned. This
            // return also replaces the one from the catch.
            if (cancelled || !compressed) {
                imageFile.delete();
                return null;
            }
        }

        if (!compressed) {
            return null;
        } else {
            // The MediaStore entry is built from the request's ContentValues, and the Uri it
            // returns goes to onSaved.
            return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
                    values);
        }
    }

    /**
     * With SUSPENDED_BY_SLEEP, the result survives both the frame loop and onPostExecute. Any
     * other result passed here is turned into CANCELD_BY_USER once either of them sees the flag.
     */
    public final synchronized void stop(SaveResult result) {
        // The result is set first, so the frame loop sees it once it sees the flag.
        this.result = result;
        this.cancelled = true;
        if (this.progressDialog != null)
            this.progressDialog.dismiss();
    }

    /**
     * Returns false for an effect other than the three handled, for a failed addFrame and for any
     * exception. A cancel only breaks the loop, so save deletes the file instead.
     */
    public boolean writeAnimation(EditSettings settings, OutputStream outputStream) {
        boolean compressed = true;

        int startFrm = settings.startFrame;
        int endFrm = settings.endFrame;
        int frameCount = 0;

        // LOOPANIM always spans 0 to frameStep, so step 10 gives 11 frames. ANIMATION uses the
        // chosen range, so 5 to 14 gives 10. FADEANIM adds five steps to the end, so end 14 with
        // step 2 gives 5 to 24, 20 frames.
        switch (settings.effect) {
            case LOOPANIM:
                startFrm = 0;
                endFrm = settings.frameStep;
                frameCount = endFrm + 1;
                break;
            case ANIMATION:
                frameCount = endFrm - startFrm + 1;
                break;
            case FADEANIM:
                endFrm = settings.endFrame + settings.frameStep * 5;
                frameCount = endFrm - startFrm + 1;
                break;
            default:
                return false;
        }

        // Progress is sent as {done, total}, with frameCount - 1 as the total.
        this.publishProgress(new Integer[] { 0, frameCount - 1 });
        GifEncoder encoder = new GifEncoder();

        try {
            int width = AppPrefs.getClampedAnimationWidth(context,
                    FrameRenderer.getWidth());
            // Height keeps the frame's aspect ratio: a 1280x720 frame clamped to width 480 gives
            // height 270.
            int height = (int) ((double) width
                    * ((double) FrameRenderer.getHeight() / FrameRenderer.getWidth()));
            encoder.setSize(width, height);
            encoder.setFrameRate(settings.getEffectiveRate());
            encoder.setRepeat(0);

            if (tumblrLevel > 0) {
                encoder.setSizeLimit(tumblrLevel, width, height, frameCount);
            }

            // Add the first frame
            FrameRenderer.resetBuffers();
            // The copy taken after resetting the buffers is the first frame given to
            // encoder.start, and it is recycled after the setup below.
            Bitmap firstFrame = Bitmap.createBitmap(FrameRenderer.getFrameBitmap());
            Bitmap lastFrame = null;

            if (settings.effect == EffectType.ANIMATION) {
                // Every frame up to endFrm is rendered in turn; the last result goes to start and
                // is also added as a frame.
                for (int k = startFrm; k <= endFrm; ++k) {
                    lastFrame = FrameRenderer.renderFrame(settings, k);
                }
                encoder.start(outputStream, firstFrame, lastFrame);
                compressed = encoder.addFrame(lastFrame);
            } else if (settings.effect == EffectType.LOOPANIM) {
                lastFrame = FrameRenderer.renderFrame(settings, endFrm);
                encoder.start(outputStream, firstFrame, lastFrame);
                compressed = encoder.addFrame(lastFrame);
            } else if (settings.effect == EffectType.FADEANIM) {
                // Render the stack once with the normal effect.
                EditSettings stackSettings = new EditSettings(settings);
                stackSettings.effect = EffectType.NORMAL;
                stackSettings.frameStep = 3;
                lastFrame = FrameRenderer.renderStack(stackSettings);

                encoder.start(outputStream, firstFrame, lastFrame);
            } else {
                lastFrame = FrameRenderer.renderFrame(settings, endFrm - settings.frameStep
                        * 5);
                encoder.start(outputStream, firstFrame, lastFrame);
                compressed = encoder.addFrame(lastFrame);
            }
            this.publishProgress(new Integer[] { 1, frameCount - 1 });
            firstFrame.recycle();
            FrameRenderer.resetBuffers();

            // Start the render process...
            int frameCounter = startFrm; // no need to render 0..startFrm.
            // The fade starts at the tail, five steps before the end, and wraps to startFrm. For
            // start 5, end 24 and step 2, frames 14 to 24 come first, then 5 to 12.
            int offsetFrm = endFrm - (settings.frameStep * 5);
            // The loop stops before endFrm: with start 5 and end 24, its last pass sends 19 of 19,
            // so the bar ends at 100 percent.
            while (frameCounter < endFrm) {
                // The flag is checked once per frame, so a cancel takes effect only after the
                // frame in progress.
                if (this.cancelled == true) {
                    if (result != SaveResult.SUSPENDED_BY_SLEEP) {
                        result = SaveResult.CANCELD_BY_USER;
                    }
                    break;
                }

                Bitmap bm;
                if (settings.effect == EffectType.FADEANIM) {
                    bm = FrameRenderer.renderFrame(settings, offsetFrm++);
                    if (offsetFrm > endFrm) {
                        offsetFrm = startFrm;
                    }
                } else {
                    bm = FrameRenderer.renderFrame(settings, frameCounter);
                }

                compressed = encoder.addFrame(bm);
                if (!compressed) {
                    break;
                }
                this.publishProgress(new Integer[] {
                        frameCounter - startFrm + 1, frameCount - 1 });
                frameCounter++;

            }

        } catch (Exception e) {
            // Any exception gives false; encoder.finish still runs in the finally block.
            compressed = false;

        } finally {
            encoder.finish();
        }

        return compressed;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // The params array must really be a SaveRequest[] for this cast to hold.
        return save((SaveRequest[])objects);
    }

    @Override
    protected void onCancelled() {
        // When the AsyncTask itself is cancelled, onPostExecute does not run, so no callback is
        // made.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        Uri uri = (Uri)o;
        if (progressDialog != null)
            progressDialog.dismiss();

        // callback is set only inside save(). Cancel is reported first, even if a Uri was
        // produced; a stop with SUSPENDED_BY_SLEEP keeps that result.
        if (callback != null) {
            if (this.cancelled) {
                // A set flag wins over a Uri that was produced.
                callback.onFinished(result == SaveResult.SUSPENDED_BY_SLEEP ? result : (result = SaveResult.CANCELD_BY_USER));

            } else if (uri != null) {
                callback.onSaved(uri, mimeType);
            } else { // Error
                callback.onFinished(result = SaveResult.UNKNOWN_ERROR);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPreExecute() {
        // Any dialog still showing from an earlier run of this task is closed first.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this.context);
        // The dialog is set up and shown only for types other than image/jpeg. JPEG saves create
        // it but never show it.
        if (mimeType.equals("image/jpeg") == false) {
            progressDialog.setMax(100);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // A null format hides the count text and leaves only the percentage.
                progressDialog.setProgressNumberFormat(null);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The back key cannot close it, so the Cancel button is the way to stop the save.
            progressDialog.setCancelable(false);

            if (mimeType.equals("image/jpeg")) {
                progressDialog.setTitle(R.string.edit_save_dialog_title_jpeg);

            } else if (tumblrLevel > 0) {
                progressDialog
                        .setTitle(R.string.edit_save_dialog_title_gif_tumblr);

            } else {
                progressDialog.setTitle(R.string.edit_save_dialog_title_gif);
            }
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context
                    .getResources().getText(R.string.cancel),
                    new CancelDialogListener(this));
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Object... allvalues) {
        Integer values[] = (Integer[])allvalues;
        int currentProgress = values[0];
        int complete = values[1];
        if (this.progressDialog != null) {
            // The value is truncated: 7 of 19 gives 36.
            progressDialog
                    .setProgress((int) (((double) currentProgress / (double) complete) * 100));
        }
    }
}
