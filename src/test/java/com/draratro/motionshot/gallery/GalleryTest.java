/*
 * Exercises the gallery under Robolectric: the video grid opened from RecordActivity, the image
 * grid over saved pictures, ImagePagerActivity's display of JPEGs and GIFs, its error messages,
 * and share and delete. The fixture helpers write real files with chosen modification times and
 * add the matching MediaStore rows. grid and pager build each activity and then wait with
 * Start.idle, so asynchronous loading has finished before the assertions. pager keeps the intent
 * it started in the static opened, so a test can feed a result back to the grid.
 */
package com.draratro.motionshot.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.common.gif.GifEncoder;
import com.draratro.motionshot.App;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.StorageUtils;
import com.draratro.motionshot.host.Start;
import com.draratro.motionshot.record.RecordActivity;
import com.draratro.motionshot.video.VideoImportActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Resolves a name in the app's pictures output directory; the file itself is not created here.
     */
    static File picture(String name) {
        return new File(StorageUtils.getPicturesOutputDir(RuntimeEnvironment.getApplication()), name);
    }

    static Uri insert(Uri table, ContentValues values) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /**
     * Writes a solid-colour 80 by 60 JPEG and then sets its modification time; setting it after
     * the write matters, because writing would overwrite it. Tests pass later times for the
     * pictures expected first in the grid.
     */
    static File jpeg(File file, int color, long time) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(time);
        return file;
    }

    /**
     * A picture saved as the editor saves it: the file and its media row.
     */
    static File saved(String name, int color, long time) throws IOException {
        File file = picture(name);
        // A GIF gets two frames, the given colour and then blue; a frame rate of 10 is what the
        // pager test later reads back as a delay of 100 on frame 0.
        if (name.endsWith(".gif")) {
            Bitmap first = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            first.eraseColor(color);
            Bitmap second = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            second.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                GifEncoder encoder = new GifEncoder();
                encoder.setSize(80, 60);
                encoder.setFrameRate(10);
                encoder.setRepeat(0);
                encoder.start(out, first, second);
                encoder.addFrame(first);
                encoder.addFrame(second);
                encoder.finish();
            }
            // Set after the stream closes, for the same reason as in jpeg.
            file.setLastModified(time);
        } else {
            jpeg(file, color, time);
        }
        // The row records the file path as DATA; the delete test later counts rows matching that
        // path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".gif") ? "image/gif" : "image/jpeg");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * A video with its thumbnail, as the device's media scanner registers them.
     */
    public static Uri video(long added) throws IOException {
        File file = File.createTempFile("clip", ".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DATE_ADDED, added);
        Uri uri = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues thumb = new ContentValues();
        thumb.put(MediaStore.Video.Thumbnails.DATA, jpeg(File.createTempFile("thumb", ".jpg"), Color.GREEN, added).getPath());
        thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, Long.parseLong(uri.getLastPathSegment()));
        thumb.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
        return uri;
    }

    /**
     * setup drives the activity through its creation and resume callbacks, and the 1500 ms idle
     * gives the grid time to load its items.
     */
    static ImageGridActivity grid(Intent intent) throws InterruptedException {
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        Start.idle(1500);
        return grid;
    }

    static ImageView cell(ImageGridActivity grid, int position) {
        // Takes the child view at the given index, which matches the adapter position in these
        // short grids because the first item is the first child.
        return (ImageView) ((GridView) grid.listView).getChildAt(position)
                .findViewById(R.id.imageViewGalleryItemGridImage);
    }

    /**
     * Set by pager and read back in the delete test, which passes it to receiveResult.
     */
    static Intent opened;

    /**
     * A tap must start the pager for a result with request code 102; the pager is then built from
     * that exact intent.
     */
    static ImagePagerActivity pager(ImageGridActivity grid, int position) throws InterruptedException {
        ((GridView) grid.listView).performItemClick(null, position, position);
        ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        opened = started.intent;
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, started.intent).setup().get();
        Start.idle(1500);
        return pager;
    }

    /**
     * The pager keeps neighbouring pages as children too, so the page on screen is the one whose
     * left edge equals the current horizontal scroll.
     */
    static View page(ImagePagerActivity pager) {
        for (int i = 0; i < pager.pager.getChildCount(); i++) {
            View page = pager.pager.getChildAt(i);
            if (page.getLeft() == pager.pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void theVideoGridListsTheDevicesVideosAndATapOpensTheImport() throws Exception {
        RecordActivity record = App.launchReady();
        // Two videos with DATE_ADDED 1000 and 2000: the grid shows the newer one first, so cell 0
        // has the green thumbnail and a tap on it passes the newer URI to VideoImportActivity.
        video(1000);
        Uri newest = video(2000);
        record.findViewById(R.id.imageViewVideo).performClick();
        ImageGridActivity grid = grid(shadowOf(record).getNextStartedActivity());
        assertEquals("Videos", ((TextView) grid.findViewById(R.id.TextViewCommonTitle)).getText().toString());
        assertEquals(2, grid.listView.getCount());
        int thumb = ((BitmapDrawable) cell(grid, 0).getDrawable()).getBitmap().getPixel(20, 20);
        assertTrue(Color.green(thumb) > 200 && Color.red(thumb) < 60);
        ((GridView) grid.listView).performItemClick(null, 0, 0);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoImportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.toString(), open.getStringExtra("uri"));
    }

    @Test
    public void theImageGridListsSavedPicturesNewestFirstAndATapOpensThePager() throws Exception {
        App.launchReady();
        File old = saved("Motion_Shot_1.jpg", Color.RED, 1000);
        saved("Motion_Shot_2.gif", Color.YELLOW, 2000);
        // Extras without a mode open the image grid.
        ImageGridActivity grid = grid(new Intent().putExtra("position", 0));
        assertEquals("Motion Shot album", ((TextView) grid.findViewById(R.id.TextViewCommonTitle)).getText().toString());
        assertEquals(2, grid.listView.getCount());
        // Cell 0 is the newer GIF, which shows the GIF icon; cell 1 is the JPEG, whose icon is
        // GONE.
        assertEquals(View.VISIBLE, ((View) cell(grid, 0).getParent()).findViewById(R.id.imageViewGalleryItemGridGifIcon).getVisibility());
        assertEquals(View.GONE, ((View) cell(grid, 1).getParent()).findViewById(R.id.imageViewGalleryItemGridGifIcon).getVisibility());
        ((GridView) grid.listView).performItemClick(null, 1, 1);
        Intent open = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("file://" + old.getPath(), open.getStringArrayExtra("com.draratro.motionshot.gallery.images")[1]);
        assertEquals(1, open.getIntExtra("com.draratro.motionshot.gallery.image_position", -1));
    }

    @Test
    public void thePagerShowsASavedJpeg() throws Exception {
        App.launchReady();
        saved("Motion_Shot_1.jpg", Color.RED, 1000);
        // An intent with no extras opens the image grid, as in the previous test.
        ImagePagerActivity pager = pager(grid(new Intent()), 0);
        View page = page(pager);
        ImageView image = (ImageView) page.findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // JPEG is lossy, so the colour is checked with thresholds rather than exactly.
        assertTrue(Color.red(shown.getPixel(10, 10)) > 200 && Color.green(shown.getPixel(10, 10)) < 60);
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.imageViewCommonShare).getVisibility());
    }

    @Test
    public void thePagerPlaysASavedGif() throws Exception {
        App.launchReady();
        saved("Motion_Shot_1.gif", Color.RED, 1000);
        ImagePagerActivity pager = pager(grid(new Intent()), 0);
        View page = page(pager);
        GifView gif = (GifView) page.findViewById(R.id.gifview);
        // A real GIF gets a decoder with both frames, and frame 0 has the 100 delay that follows
        // from frame rate 10.
        assertNotNull(gif.decoder);
        assertEquals(2, gif.decoder.getFrameCount());
        assertEquals(100, gif.decoder.getDelay(0));
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        Bitmap screen = Bitmap.createBitmap(gif.getWidth(), gif.getHeight(), Bitmap.Config.ARGB_8888);
        gif.draw(new android.graphics.Canvas(screen));
        int first = screen.getPixel(gif.getWidth() / 2, gif.getHeight() / 2);
        // 150 ms is longer than the 100 delay, so the second draw must show the other frame;
        // adding the two colours makes the check pass whichever frame came first.
        Thread.sleep(150);
        gif.draw(new android.graphics.Canvas(screen));
        int next = screen.getPixel(gif.getWidth() / 2, gif.getHeight() / 2);
        // Each draw after the 100 ms delay shows the other frame.
        assertEquals(Color.RED + Color.BLUE, first + next);
    }

    @Test
    public void aGifThatDecodesOnlyAsAStillShowsItWithoutTheSpinner() throws Exception {
        App.launchReady();
        // JPEG bytes under a .gif name, with no MediaStore row; the grid still lists it at
        // position 0.
        File fake = jpeg(picture("Motion_Shot_1.gif"), Color.RED, 1000);
        ImagePagerActivity pager = pager(grid(new Intent()), 0);
        View page = page(pager);
        GifView gif = (GifView) page.findViewById(R.id.gifview);
        // No decoder is created, yet the 80-pixel-wide still is shown and the spinner hidden; the
        // file itself is left in place.
        assertNull(gif.decoder);
        assertEquals(80, gif.bitmap.getWidth());
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        assertTrue(fake.exists());
    }

    @Test
    public void loadErrorsNameTheirKind() throws Exception {
        App.launchReady();
        saved("Motion_Shot_1.jpg", Color.RED, 1000);
        ImagePagerActivity pager = pager(grid(new Intent()), 0);
        View page = page(pager);
        TextView error = (TextView) page.findViewById(R.id.errorTextView);
        // Built directly over the page's own views with a null first argument, so each failure can
        // be fed in by hand.
        ImageLoadStatusListener listener = new ImageLoadStatusListener(null,
                (android.widget.ProgressBar) page.findViewById(R.id.loading), error, (ImageView) page.findViewById(R.id.image));
        FailReason.FailType[] types = FailReason.FailType.values();
        // Paired by index with FailType.values(), so this array must keep the enum's declared
        // order.
        int[] messages = { R.string.gallery_io_error, R.string.gallery_decoding_error, R.string.gallery_network_error,
                R.string.gallery_out_of_memory_error, R.string.other_error_unknown };
        for (int i = 0; i < types.length; i++) {
            listener.onLoadingFailed("file://x", null, new FailReason(types[i], null));
            assertEquals(pager.getString(messages[i]), error.getText().toString());
        }
        // After a failure the error text is shown and the image view is GONE.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void shareOffersThePictureToOtherApps() throws Exception {
        App.launchReady();
        saved("Motion_Shot_1.jpg", Color.RED, 1000);
        ImagePagerActivity pager = pager(grid(new Intent()), 0);
        pager.findViewById(R.id.imageViewCommonShare).performClick();
        // Share opens a dialog titled Share.
        assertEquals("Share", shadowOf(App.dialog()).getTitle().toString());
    }

    @Test
    public void deleteAsksThenRemovesThePictureAndTheGridReloads() throws Exception {
        App.launchReady();
        File jpeg = saved("Motion_Shot_1.jpg", Color.RED, 1000);
        saved("Motion_Shot_2.jpg", Color.BLUE, 2000);
        ImageGridActivity grid = grid(new Intent());
        ImagePagerActivity pager = pager(grid, 1);
        pager.findViewById(R.id.imageViewCommonDelete).performClick();
        // The negative button leaves the file in place; the positive one removes the file and its
        // row, shows a Deleted toast and finishes the pager with result 101.
        App.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(jpeg.exists());
        pager.findViewById(R.id.imageViewCommonDelete).performClick();
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(jpeg.exists());
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { jpeg.getPath() }, null).getCount());
        assertEquals("Deleted", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString());
        assertTrue(pager.isFinishing());
        assertEquals(101, shadowOf(pager).getResultCode());
        // Passing that result back to the grid with the recorded intent makes it reload, which
        // leaves one item.
        shadowOf(grid).receiveResult(opened, 101, null);
        Start.idle(100);
        assertEquals(1, grid.listView.getCount());
    }

    @Test
    public void deletingAPictureTheMediaStoreDoesNotKnowRemovesNothing() throws Exception {
        App.launchReady();
        // The file exists but has no MediaStore row, so confirming the delete removes nothing and
        // the pager stays open.
        File unknown = jpeg(picture("Motion_Shot_1.jpg"), Color.RED, 1000);
        ImagePagerActivity pager = pager(grid(new Intent()), 0);
        pager.findViewById(R.id.imageViewCommonDelete).performClick();
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(unknown.exists());
        assertFalse(pager.isFinishing());
    }
}
