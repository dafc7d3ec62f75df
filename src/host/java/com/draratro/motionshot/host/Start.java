package com.draratro.motionshot.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import com.android.providers.media.MediaProvider;

import example.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of a run: the device (a back camera, the media provider, the granted
 * permissions, the Compositor) and its launcher, which starts the manifest's MAIN/LAUNCHER
 * activity. The start command runs it and writes a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The app's web servers are the stand-in in stubs/, reached as the JVM's HTTP proxy.
     */
    public static void main(String[] args) throws Exception {
        // The port comes from the http.proxyPort system property; Integer.getInteger gives null
        // when that property is unset.
        StandInServer server = StandInServer.start(new File("stubs/example/www"), Integer.getInteger("http.proxyPort"));
        boolean ran = JUnitCore.runClasses(Start.class).wasSuccessful();
        // The server is stopped before exit, and the exit status is 0 only when every test passed.
        server.stop();
        System.exit(ran ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("screen: " + screenshot(activity, "start"));
    }

    /**
     * Sets up the device and launches the app as the launcher does.
     */
    public static Activity launch() throws Exception {
        Application app = device();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolves the manifest's MAIN/LAUNCHER activity for this package; when none matches, info
        // is null and the next line throws NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The activity class is loaded by its name, and the intent now names that component
        // explicitly, as a launched activity would see it.
        Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs the activity through create, start, postCreate, resume and visible. idle(20)
        // then lets the first layout pass give views their sizes, which showSurfaces needs.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        idle(20);
        Compositor.showSurfaces(activity.getWindow().getDecorView());
        // A further second lets the app answer its surface callbacks and draw before anyone takes
        // a screenshot.
        idle(1000);
        return activity;
    }

    /**
     * The device: the user granted the permissions, it has a back camera, its video decoder and
     * its media provider.
     */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is back-facing, so an app that looks for the back camera finds it.
        ShadowCamera.addCameraInfo(0, back);
        // Input buffers are INPUT_SIZE bytes and output buffers one byte, which matches the single
        // byte that VideoCodec.process writes to each output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(VideoCodec.INPUT_SIZE, 1, new VideoCodec()));
        // The media provider answers the authority "media", so the app's MediaStore queries reach
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return app;
    }

    /**
     * Lets the clock, the main looper and the app's own threads run on for the given time.
     */
    public static void idle(long millis) throws InterruptedException {
        // Works in steps of 20 ms. Each step advances the main looper's fake clock and also sleeps
        // in real time, so other threads make progress. 1000 ms is 50 steps; any value from 1 to
        // 20 runs one step, and 0 runs none.
        for (long spent = 0; spent < millis; spent += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Writes target/screens/name.png: the activity's window with the dialog on top, if one shows.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view; a view that has not been laid out has zero size, and
        // createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Surface views paint their bitmaps through the Compositor shadows during this draw, so
        // camera and video content appear in the picture.
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // The dialog's window is centred: a 400 x 300 dialog on a 1080 x 1920 screen is drawn
            // from (340, 810).
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // Relative to the working directory; missing parent directories are created, and an
        // existing file of the same name is overwritten.
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
