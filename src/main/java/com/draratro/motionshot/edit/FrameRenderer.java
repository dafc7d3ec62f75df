/*
 * Composites a clip's foreground frames over its background into shared preview bitmaps, both for
 * still effects (stacked, fade-in, fade-out, background only) and for per-frame animations
 * (animated, looping, fading trail). All state is static: the constructor loads the clip from
 * AppSession, allocates the byte and pixel buffers, builds the background bitmap when it is
 * missing, and creates frameBitmap and compositeBitmap, so it has to run before any render call.
 * Each render path has two modes chosen by clipResult.hasCacheMemory. One draws in-memory frame
 * bitmaps with Canvas. The other reads raw frame files into byte buffers, blends them with
 * ImageConverter, converts them to pixels, and caches a 640-wide copy per target frame until the
 * settings change.
 */
package com.draratro.motionshot.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.FileUtils;
import com.draratro.motionshot.engine.ImageConverter;
import com.draratro.motionshot.engine.SClipFrame;
import com.draratro.motionshot.engine.SClipResult;

public final class FrameRenderer {
    /**
     * Set by the constructor; it supplies the size, frame list, background bitmap and the
     * hasCacheMemory mode flag used by every render path.
     */
    private static SClipResult clipResult;
    /**
     * ARGB ints filled by convertToPixels and then copied into frameBitmap with setPixels.
     */
    private static volatile int[] pixelBuffer;
    /**
     * Holds one raw frame read from a file, 4 bytes per pixel.
     */
    private static volatile byte[] frameBytes;
    /**
     * Blend accumulator; it is reset to a copy of bgBytes before each composite.
     */
    private static volatile byte[] blendBytes;
    private static volatile Bitmap frameBitmap = null;
    private static volatile Bitmap compositeBitmap = null;
    /**
     * Raw background bytes, loaded only when the clip had no background bitmap at construction.
     */
    private static volatile byte[] bgBytes = null;
    /**
     * Allocated lazily in resetBuffers. renderAnimated blends in-between frames here, so
     * blendBytes keeps only the key frames.
     */
    private static volatile byte[] scratchBytes = null;
    /**
     * Scaled bitmaps keyed by target frame index, used only in file mode.
     */
    private static SparseArray bitmapCache;
    /**
     * Equals the clip width, so convertToPixels samples every pixel of full-width input.
     */
    private static int previewWidth;
    private static int previewHeight;
    /**
     * Reference to the settings the cache was built for; it is compared with sameAs and the speed
     * sign.
     */
    private static EditSettings lastSettings;

    /**
     * Maps output slot i to a source frame. With start 10, end 20 and step 3 there are 4 slots:
     * forward gives 10, 13, 16, 19, and reverse slot 0 gives (4-1-0)*3+10 = 19.
     */
    private static int mapFrame(int index, EditSettings settings) {
        int frameStep = settings.frameStep;
        if (settings.forward) {
            return index * frameStep + settings.startFrame;
        } else {
            return (countFrames(settings) - 1 - index) * frameStep + settings.startFrame;
        }
    }

    /**
     * STRIPE_V and GRID throw, DISAPPEAR draws only the background, and every other effect,
     * STRIPE_H and the animations included, returns null.
     */
    public static synchronized Bitmap render(EditSettings settings) {
        switch (settings.effect) {
            case NORMAL:
            case FADEIN:
            case FADEOUT:
                return renderStack(settings);
            case STRIPE_V:
            case GRID:
                throw new IllegalArgumentException();
            case DISAPPEAR:
                return renderBackground();
            default:
                return null;
        }
    }

    public static synchronized Bitmap renderFrame(EditSettings settings, int index) {
        float rate;
        rate = settings.speed;
        if (rate < 0) {
            // Negative speed mirrors the index within the range, e.g. start 0, end 30 and index 5
            // give 24.
            index = (settings.endFrame - index) + settings.startFrame - 1;
            if (settings.effect == EffectType.FADEANIM) {
                // A reversed fade trail is shifted five steps later, e.g. 15 frames with step 3.
                index += settings.frameStep * 5;
            }
        }
        if (settings.effect == EffectType.ANIMATION) {
            return renderAnimated(settings, index);
        } else if (settings.effect == EffectType.LOOPANIM) {
            return renderLoop(settings, index);
        } else if (settings.effect == EffectType.FADEANIM) {
            return renderFade(settings, index);
        } else {
            return null;
        }
    }

    public static String getOriginPath(int index) {
        // getFrame returns null for an index past the list, and the next line then throws a
        // NullPointerException.
        SClipFrame frame = getFrame(index);
        return frame.originPath;
    }

    /**
     * After this the constructor must run again before any render, because the buffers, bitmaps
     * and clip are gone.
     */
    public static void release() {
        pixelBuffer = null;
        bgBytes = null;
        scratchBytes = null;
        frameBytes = null;
        blendBytes = null;

        if (frameBitmap != null) {
            if (!frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
        }
        if (compositeBitmap != null) {
            if (!compositeBitmap.isRecycled()) {
                compositeBitmap.recycle();
                compositeBitmap = null;
            }
        }
        if (clipResult != null) {
            clipResult.release();
            clipResult = null;
        }
        clearCache();
        lastSettings = null;
    }

    // Bytes hold B, G, R, A per pixel; rows and columns are sampled every downsample steps.
    public static synchronized int[] convertToPixels(int width, int height, byte[] frameBytes) {
        int downsample;
        // With width 1280 and previewWidth 640 the step is 2, and pixel (4,2) lands at 2/2*640 +
        // 4/2 = 642.
        downsample = width / previewWidth;
        int y = 0;
        while(true){
            if (y >= height) {
                break;
            } else {
                for (int x = 0; x < width; x += downsample) {
                    try {
                        int pixelIndex = Color.argb(
                                frameBytes[4 * (y * width + x) + 3] & 0xFF,
                                frameBytes[4 * (y * width + x) + 2] & 0xFF,
                                frameBytes[4 * (y * width + x) + 1] & 0xFF,
                                frameBytes[4 * (y * width + x)] & 0xFF
                        );
                        pixelBuffer[y / downsample * (width / downsample) + x / downsample] = pixelIndex;
                    } catch (Exception e) {
                        // Any exception, such as an index outside the arrays, returns the buffer
                        // filled only up to that point.
                        return pixelBuffer;
                    }
                }
                y += downsample;
            }
        }
        return pixelBuffer;
    }


    public static int getFrameCount() {
        return clipResult.frameNum;
    }

    protected static Bitmap renderStack(final EditSettings settings) {
        final int width = clipResult.width;
        final int height = clipResult.height;

        if (clipResult.hasCacheMemory) {
            final int frameCount = countFrames(settings);
            final Canvas canvas = new Canvas(frameBitmap);

            // Black first, so transparent parts of the background show black.
            canvas.drawColor(Color.BLACK);

            Paint paint = new Paint();

            canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);
            for (int i = 0; i < frameCount; i++) {
                int frameStep = mapFrame(i, settings);

                // The alpha index follows source order whatever the draw order. FADEIN with 4
                // frames gives 0.25 to 1 from first to last source frame, and reverse slot 0,
                // which is the last frame, still gets 1.
                double alpha = alphaFor(settings, settings.forward ? i : frameCount - i - 1);
                paint.setAlpha((int) (alpha * 255));
                canvas.drawBitmap(getFrame(frameStep).bmp, 0, 0, paint);
            }
        } else {
            // The accumulator starts from the background on every call, so repeated renders do not
            // pile up.
            System.arraycopy(bgBytes, 0, blendBytes, 0, bgBytes.length);
            try {
                final int frameCount = countFrames(settings);
                for (int i = 0; i < frameCount; i++) {
                    int frameStep = mapFrame(i, settings);

                    // (width*height)<<2 bytes are read, 4 per pixel, since * binds tighter than
                    // <<.
                    FileUtils.readFile(frameBytes, getFrame(frameStep).path, width * height << 2);
                    int k = settings.forward ? i : frameCount - i - 1;
                    double alpha = alphaFor(settings, k);

                    // The accumulated blendBytes is converted only once, after the loop.
                    ImageConverter.blend(blendBytes, frameBytes, bgBytes, width, height, alpha);
                }
            } catch (Exception e) { }

            convertToPixels(width, height, blendBytes);

            frameBitmap.setPixels(pixelBuffer, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
        }

        return frameBitmap;
    }

    private static synchronized Bitmap renderAnimated(EditSettings settings, int targetFrame) {
        final int width = clipResult.width;
        final int height = clipResult.height;

        try {

            if (clipResult.hasCacheMemory) {

                // Key frames lie on the step grid from startFrame, e.g. with start 10 and step 3
                // frame 13 is a key frame and 14 is not. Key frames are drawn into both
                // frameBitmap, which keeps them across calls, and compositeBitmap.
                if ((targetFrame - settings.startFrame) % settings.frameStep == 0) {

                    final Canvas canvas = new Canvas(frameBitmap);
                    Paint paint = new Paint();
                    // Only ANIMATION reaches this method, and alphaFor gives 1 for it, so the
                    // paint is fully opaque.
                    paint.setAlpha((int) (alphaFor(settings, targetFrame) * 255));
                    canvas.drawBitmap(clipResult.fgFrames.get(targetFrame).bmp, 0, 0, paint);
                    final Canvas compositeCanvas = new Canvas(compositeBitmap);
                    paint.setAlpha((int) (alphaFor(settings, targetFrame) * 255));

                    compositeCanvas.drawBitmap(clipResult.fgFrames.get(targetFrame).bmp, 0, 0, paint);
                } else {
                    Canvas canvas = new Canvas(compositeBitmap);
                    Paint paint = new Paint();
                    paint.setAlpha(255);
                    // Non-key frames copy the accumulated key frames onto compositeBitmap, add the
                    // current frame, and return compositeBitmap rather than frameBitmap.
                    canvas.drawBitmap(frameBitmap, 0, 0, paint);
                    canvas.drawBitmap(clipResult.fgFrames.get(targetFrame).bmp, 0, 0, paint);
                    return compositeBitmap;
                }
            } else {
                if (bitmapCache == null) {
                    bitmapCache = new SparseArray();
                }

                // When lastSettings is null, sameAs returns false and the || stops before reading
                // its speed. A change of speed sign also clears the cache.
                if (!settings.sameAs(lastSettings) ||
                        !(settings.speed * lastSettings.speed > 0)) {
                    clearCache();
                    lastSettings = settings;
                }
                Bitmap bitmap = (Bitmap) bitmapCache.get(targetFrame);

                if (bitmap == null || bitmap.isRecycled()) {
                    FileUtils.readFile(frameBytes, getFrame(targetFrame).path, width * height << 2);

                    // Key frames are blended into blendBytes for good. Other frames are blended
                    // into a scratch copy, so they never build up; this needs scratchBytes from
                    // resetBuffers.
                    if ((targetFrame - settings.startFrame) % settings.frameStep == 0) {
                        ImageConverter.blend(blendBytes, frameBytes, bgBytes, width, height, alphaFor(settings, targetFrame));
                        convertToPixels(width, height, blendBytes);
                    } else {
                        System.arraycopy(blendBytes, 0, scratchBytes, 0, blendBytes.length);
                        ImageConverter.blend(scratchBytes, frameBytes, bgBytes, width, height, alphaFor(settings, targetFrame));
                        convertToPixels(width, height, scratchBytes);
                    }

                    frameBitmap.setPixels(pixelBuffer, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
                    int w = 640;
                    // The height keeps the aspect ratio, e.g. 1920x1080 becomes 640x360.
                    int h = w * clipResult.height / clipResult.width;
                    bitmap = Bitmap.createScaledBitmap(frameBitmap, w, h, false);
                    bitmapCache.put(targetFrame, bitmap);
                }
                final Canvas canvas = new Canvas(frameBitmap);
                // The cached copy is stretched back over the full-size frameBitmap.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), null);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the cached bitmaps are freed and the current frameBitmap is
            // returned unchanged.
            clearCache();
        }
        return frameBitmap;
    }

    public static String getPath(int index) {
        SClipFrame frame = getFrame(index);
        return frame.path;
    }

    public static int getWidth() {
        return clipResult.width;
    }

    private static synchronized Bitmap renderLoop(final EditSettings settings, final int targetFrame) {
        final int width = clipResult.width;
        final int height = clipResult.height;

        try {
            if (clipResult.hasCacheMemory) {
                final Canvas canvas = new Canvas(frameBitmap);

                canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);
                // The period is frameStep+1. With step 3, start 0, end 12 and target 9, frames 1,
                // 5 and 9 are drawn. Frames after the target also qualify, since -4 % 4 is 0.
                final int frameStep = settings.frameStep + 1;
                for (int i = settings.startFrame; i < settings.endFrame; i++) {
                    if ((targetFrame - i) % frameStep == 0) {
                        canvas.drawBitmap(getFrame(i).bmp, 0, 0, null);
                    }
                }
            } else {
                if (bitmapCache == null)
                    bitmapCache = new SparseArray();

                // Only sameAs decides here, so unlike the animated and fade paths a change of
                // speed sign keeps the cache.
                if (!settings.sameAs(lastSettings)) {
                    clearCache();
                    lastSettings = settings;
                }

                Bitmap bitmap = (Bitmap) bitmapCache.get(targetFrame);

                if (bitmap == null) {
                    System.arraycopy(bgBytes, 0, blendBytes, 0, bgBytes.length);

                    try {
                        final int frameStep = settings.frameStep + 1;
                        for (int i = settings.startFrame; i < settings.endFrame; i++) {
                            if ((targetFrame - i) % frameStep == 0) {
                                FileUtils.readFile(frameBytes, getFrame(i).path, width * height << 2);

                                // Every selected frame is blended at full alpha.
                                ImageConverter.blend(blendBytes, frameBytes, bgBytes, width, height, 1d);
                            }
                        }
                    } catch (Exception e) { }

                    convertToPixels(width, height, blendBytes);

                    frameBitmap.setPixels(pixelBuffer, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
                    int w = 640;
                    int h = w * clipResult.height / clipResult.width;
                    bitmap = Bitmap.createScaledBitmap(frameBitmap, w, h, false);
                    bitmapCache.put(targetFrame, bitmap);
                }
                final Canvas canvas = new Canvas(frameBitmap);
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), null);
            }

        } catch (Exception e) { }
        return frameBitmap;
    }

    public static SClipFrame getFrame(final int index) {
        // Only an index at or above the frame count gives null; callers dereference the result
        // directly.
        if (index < clipResult.fgFrames.size())
            return clipResult.fgFrames.get(index);
        else return null;
    }

    public static String getMimeType(final EditSettings settings) {
        // MediaSaver turns this MIME type into the file extension.
        return EditSettings.isAnimation(settings.effect) ? "image/gif" : "image/jpeg";
    }

    public static int getHeight() {
        return clipResult.height;
    }

    private static int countFrames(final EditSettings settings) {
        // For 0..9 with step 3 this is ceil(10/3.0) = 4, i.e. frames 0, 3, 6, 9. A step of 0 gives
        // infinity, and the cast turns it into Integer.MAX_VALUE.
        return (int) Math.ceil((settings.endFrame - settings.startFrame + 1.0) / settings.frameStep);
    }

    // Draws the target frame over up to four earlier frames, each one step more opaque.
    private static synchronized Bitmap renderFade(final EditSettings settings, final int targetFrame) {
        final int width = clipResult.width;
        final int height = clipResult.height;

        try {
            if (clipResult.hasCacheMemory) {
                final Canvas canvas = new Canvas(frameBitmap);

                canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);

                final int frameCount = 5;

                Paint paint = new Paint();
                int index = 1;

                // For step 2 and target 20 the slots are frames 12, 14, 16, 18 and 20. Slots
                // outside the range are skipped, but index still advances, so each alpha stays
                // tied to its slot. Forward, the target gets 5*51 = 255; at negative speed it gets
                // 51 and the oldest slot gets 255.
                for (int i = targetFrame - (settings.frameStep << 2); i <= targetFrame; i += settings.frameStep) {
                    if (i >= settings.startFrame && i <= settings.endFrame) {
                        int k = settings.speed < 0 ? frameCount - index + 1 : index;

                        paint.setAlpha(k * 51);
                        canvas.drawBitmap(getFrame(i).bmp, 0, 0, paint);

                    }
                    index++;
                }
            } else {
                if (bitmapCache == null)
                    bitmapCache = new SparseArray();

                if (!settings.sameAs(lastSettings) ||
                        !(settings.speed * lastSettings.speed > 0)) {
                    clearCache();
                    lastSettings = settings;
                }

                Bitmap bitmap = (Bitmap) bitmapCache.get(targetFrame);

                if (bitmap == null) {
                    System.arraycopy(bgBytes, 0, blendBytes, 0, bgBytes.length);

                    try {
                        final int frameCount = 5;

                        int index = 1;
                        for (int i = targetFrame - (settings.frameStep << 2); i <= targetFrame; i += settings.frameStep) {
                            if (i >= settings.startFrame && i <= settings.endFrame) {
                                int k = settings.speed < 0 ? frameCount - index + 1 : index;

                                // The fractions 0.2 to 1.0 match the 51-per-step alphas of the
                                // memory path.
                                double alpha = (double) k / (double) frameCount;

                                FileUtils.readFile(frameBytes, getFrame(i).path, width * height << 2);

                                ImageConverter.blend(blendBytes, frameBytes, bgBytes, width, height, alpha);
                            }
                            index++;
                        }
                    } catch (Exception e) { }

                    convertToPixels(width, height, blendBytes);

                    frameBitmap.setPixels(pixelBuffer, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
                    // Unlike the other paths, a clip narrower than 640 keeps its own width here.
                    int w = (clipResult.width > 640) ? 640 : clipResult.width;
                    int h = w * clipResult.height / clipResult.width;
                    bitmap = Bitmap.createScaledBitmap(frameBitmap, w, h, false);
                    bitmapCache.put(targetFrame, bitmap);
                }
                final Canvas canvas = new Canvas(frameBitmap);
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), null);
            }
        } catch (Exception e) {
        }

        return frameBitmap;
    }

    /**
     * With 4 frames, FADEIN gives 0.25, 0.5, 0.75, 1 and FADEOUT gives 1, 0.75, 0.5, 0.25; every
     * other effect gives 1.
     */
    private static double alphaFor(final EditSettings settings, final int index) {

        double alpha = 1;
        final int frameCount = countFrames(settings);

        switch (settings.effect) {
            case FADEIN:
                alpha = (double) (index + 1) / frameCount;
                break;
            case FADEOUT:
                alpha = 1 - (double) (index) / frameCount;
                break;
            default:
                alpha = 1f;
        }
        return alpha;
    }

    public static boolean hasCacheMemory() {
        return clipResult.hasCacheMemory;
    }

    public static Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public static Bitmap getCompositeBitmap() {
        return compositeBitmap;
    }

    /**
     * Restores the background before an animation restarts. Memory mode repaints both bitmaps, and
     * file mode resets blendBytes and creates scratchBytes once. Exceptions, such as a null
     * bgBytes, are ignored.
     */
    public static synchronized void resetBuffers() {
        try {
            if (clipResult.hasCacheMemory) {

                new Canvas(frameBitmap).drawBitmap(clipResult.bgBmp, 0, 0, null);
                new Canvas(compositeBitmap).drawBitmap(clipResult.bgBmp, 0, 0, null);
            } else {
                System.arraycopy(bgBytes, 0, blendBytes, 0, bgBytes.length);
                if (scratchBytes == null) {
                    scratchBytes = new byte[blendBytes.length];
                }
            }
        } catch (Exception e) { }
    }

    public static void clearCache() {
        if (bitmapCache != null) {
            // Every cached bitmap is recycled before the map is emptied, so their memory is
            // returned rather than just dropped.
            for (int j = 0; j < bitmapCache.size(); j++) {
                int key = bitmapCache.keyAt(j);
                Bitmap b = (Bitmap) bitmapCache.get(key);

                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    public FrameRenderer() {
        // AppSession must already hold the clip result, since every field below is derived from
        // it.
        clipResult = AppSession.getInstance().getClipResult();
        previewWidth = clipResult.width;
        previewHeight = clipResult.height;

        FrameRenderer.pixelBuffer = new int[previewWidth * previewHeight];
        FrameRenderer.frameBytes = new byte[(previewWidth * previewHeight) << 2];
        FrameRenderer.blendBytes = new byte[(clipResult.width * clipResult.height) << 2];
        // With no background bitmap, the raw background is read from bg_path, converted, and
        // stored on the shared clip result, so later constructions skip this. bgBytes, which file
        // mode needs, is only loaded on this branch.
        if (clipResult.bgBmp == null) {
            try {
                FrameRenderer.bgBytes = new byte[(clipResult.width * clipResult.height) << 2];
                FileUtils.readFile(FrameRenderer.bgBytes, clipResult.bg_path, (clipResult.width * clipResult.height) << 2);

                // convertToPixels returns the pixelBuffer array itself, so this keeps the same
                // buffer.
                FrameRenderer.pixelBuffer = FrameRenderer.convertToPixels(clipResult.width, clipResult.height, FrameRenderer.bgBytes);

                clipResult.bgBmp = Bitmap.createBitmap(clipResult.width, clipResult.height, Bitmap.Config.ARGB_8888);
                clipResult.bgBmp.setPixels(pixelBuffer, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
            } catch (Exception e) { }
        }
        // The bitmaps are static, so the ones from an earlier construction are recycled before
        // being replaced.
        if (frameBitmap != null) frameBitmap.recycle();
        frameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        if (compositeBitmap != null) compositeBitmap.recycle();
        compositeBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getBackground() {
        return clipResult.bgBmp;
    }

    public static int[] getPixels() {
        return pixelBuffer;
    }

    /**
     * Black first, then the background with no foreground frames.
     */
    private static Bitmap renderBackground() {
        try {
            final Canvas canvas = new Canvas(frameBitmap);

            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);

        } catch (Exception e) { }

        return frameBitmap;
    }
}
