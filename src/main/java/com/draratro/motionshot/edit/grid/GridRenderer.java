/*
 * Draws a preview of frames laid out as stripes or a grid into FrameRenderer's frame bitmap, and
 * turns touch gestures into edits of where each frame is placed inside its cell. renderGrid keeps
 * one CellState per frame, holding its center, its drag offset and its JPEG encodings cached by
 * scale factor. It rebuilds the layout only when the settings that define the layout change,
 * refits each cell's visible region, and then decodes and draws the cells, the gradient overlays
 * and any selected cell. Touches pass through a gesture detector to GridScrollListener, which
 * edits the static activeParams and reports changes through notifyChanged. onTouch ignores events
 * until a render has stored striped settings in params.
 */
package com.draratro.motionshot.edit.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.motionshot.Util.FileUtils;
import com.draratro.motionshot.Util.Resolution;
import com.draratro.motionshot.edit.EditSettings;
import com.draratro.motionshot.edit.EffectType;
import com.draratro.motionshot.edit.FrameRenderer;
import com.draratro.motionshot.engine.ImageConverter;
import com.draratro.motionshot.engine.SClipFrame;
import com.draratro.motionshot.video.RSColorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Class for Stripe/Grid Preview Drawing & Touch Event Handling
 * 
 */
public final class GridRenderer implements View.OnTouchListener {
    /**
     * Receives single-pointer touches from onTouch. Long-press is turned off in the constructor,
     * so a held finger is not reported as a long press.
     */
    private GestureDetector gestureDetector;
    /**
     * Holds a back-reference to this renderer and reads viewWidth, viewHeight, params, dragging
     * and handler directly.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GridScrollListener(this);

    /**
     * Pixels per density-independent pixel, used as the stroke width so grid and border lines are
     * one dp thick.
     */
    private float density;
    /**
     * View size in pixels from setViewSize; GridScrollListener divides by viewHeight to map touch
     * coordinates into frame pixels.
     */
    int viewWidth;
    int viewHeight;
    /**
     * RGB_565 snapshot of the last full non-mirrored render, gradients included; while a cell is
     * selected it is drawn instead of redrawing every cell.
     */
    private Bitmap cachedGrid = null;
    /**
     * Scratch bitmap at preview size, created once in renderGrid; drawCellBitmap draws each
     * decoded JPEG into it at the origin before copying a region out.
     */
    private Bitmap cellBitmap = null;
    private Canvas cellCanvas = null;
    private Paint bitmapPaint;
    private Paint blackPaint;
    private Paint dimPaint;
    private Paint selectedPaint;
    private Paint frameBorderPaint;

    private Paint gridLinePaint;

    /**
     * Settings of the last completed render. renderGrid compares new settings against it to decide
     * whether to rebuild the layout, and hasValidParams gates touch handling on it.
     */
    EditSettings params;

    private GridChangeListener listener;

    /**
     * Read buffers sized from the preview dimensions on first need in renderGrid: YUV 4:2:0 input,
     * its 4:2:2 conversion, and RGBA input used by both encodeFrame and decodeFrame.
     */
    private byte[] yuvBuffer;
    private byte[] yuv422Buffer;
    private byte[] rgbaBuffer;

    /**
     * Set by a down gesture on valid settings and cleared by the first scroll or by lifting the
     * finger; DragRedrawTask reports only while it is still set.
     */
    boolean dragging = false;
    /**
     * Bound to the looper of the constructing thread; GridScrollListener posts DragRedrawTask to
     * it.
     */
    Handler handler;

    /**
     * Static copy of params made on each down gesture. GridScrollListener edits its selection and
     * offsets and DragRedrawTask reports it, so every renderer instance shares it.
     */
    static EditSettings activeParams;

    // Per-frame state, including encoded frames cached by scale factor
    private ArrayList cells = new ArrayList();

    /**
     * Decode targets for scale factors other than one, keyed by the factor, so repeated
     * BitmapFactory decodes at that size reuse one bitmap through inBitmap.
     */
    private LruCache bitmapCache;

    /**
     * Must run on a thread with a looper, because the Handler and the GestureDetector both bind to
     * it.
     */
    public GridRenderer(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        // Converting 1 dp gives the number of pixels in one dp, e.g. 3.0 on a display whose
        // density is 3.
        density = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
                        .getDisplayMetrics());

        handler = new Handler();

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        blackPaint = new Paint();
        blackPaint.setColor(Color.argb(255, 0, 0, 0));

        dimPaint = new Paint();
        // Alpha 153 out of 255 is 60% black, laid over the whole preview while a cell is selected.
        dimPaint.setColor(Color.argb(153, 0, 0, 0));

        // Copied from bitmapPaint so bitmap filtering is kept; alpha 153 draws the selected
        // frame's whole image translucently around its cell.
        selectedPaint = new Paint(bitmapPaint);
        selectedPaint.setAlpha(153);

        frameBorderPaint = new Paint();
        frameBorderPaint.setStrokeWidth(density);
        frameBorderPaint.setStyle(Paint.Style.STROKE);
        // Faint white one-dp outline drawn around the full extent of the selected frame.
        frameBorderPaint.setARGB(68, 255, 255, 255);

        gridLinePaint = new Paint();
        gridLinePaint.setStrokeWidth(density);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setColor(Color.BLACK);

        // The capacity is weighed in the units of BitmapCache.sizeOf, which counts kilobytes per
        // bitmap.
        bitmapCache = new BitmapCache(this, 1024 * 1024 * 10);
    }

    /**
     * Decodes a frame at the specified index and returns a Bitmap object.
     * 
     * @param targetFrameIndex
     * @param resultWidth
     * @param resultHeight
     * @return a Bitmap object or <code>null</code> if the source file does not
     *         exist.
     */
    private Bitmap decodeFrame(final int targetFrameIndex,
            final int resultWidth, final int resultHeight) {
        // Returns the clip frame's own bitmap when it has one. Otherwise it builds a new bitmap
        // from the raw RGBA file at FrameRenderer.getPath. It returns null when the frame or its
        // path is missing.
        Bitmap bmp = null;
        final SClipFrame clipFrame = FrameRenderer.getFrame(targetFrameIndex);
        if (clipFrame != null && clipFrame.path != null) {
            bmp = clipFrame.bmp;
            if (bmp == null) {
                try {
                    // If reading or converting throws, the exception is swallowed and this
                    // still-blank bitmap is returned.
                    bmp = Bitmap.createBitmap(resultWidth, resultHeight,
                            Bitmap.Config.ARGB_8888);
                    // Reads exactly width*height*4 bytes into the shared rgbaBuffer, e.g.
                    // 8,294,400 for 1920x1080, so renderGrid must already have allocated the
                    // buffer at least that large.
                    FileUtils.readFile(rgbaBuffer,
                            FrameRenderer.getPath(targetFrameIndex),
                            resultWidth * resultHeight * 4);

                    int[] frameBuf = FrameRenderer.convertToPixels(resultWidth,
                            resultHeight, rgbaBuffer);
                    bmp.setPixels(frameBuf, 0, resultWidth, 0, 0, resultWidth,
                            resultHeight);
                } catch (Exception e) {
                }
            }
        }
        return bmp;
    }

    /**
     * Gets the rectangle of the specified size,that does not lie on the edges
     * of the specified view.
     * 
     * @param frameWidth
     * @param frameHeight
     * @param cell
     * @return a Rect object that describes the position and size of the
     *         generated rectangle
     */
    Rect fitRectToCell(final int frameWidth, final int frameHeight,
            final Cell cell) {
        // Returns, in full-frame pixels, the largest region with the cell's aspect ratio that fits
        // in the frame. The region is centered on the cell's center plus its drag offset, and it
        // is shifted back inside the frame if it crosses an edge. Example: a 1920x1080 frame with
        // a 640x1080 cell gives 640x1080; a 960x540 grid cell gives the whole frame.
        Rect pRect = cell.area;

        int rW = 0;
        int rH = 0;

        float propr = 0.0f;
        // Fit the cell's aspect ratio into the frame
        if ((float) frameWidth / frameHeight < (float) pRect.width()
                / pRect.height()) {
            // When the cell is relatively wider than the frame, width is the limit: a 1920x360
            // stripe in a 1920x1080 frame gives propr 1 and a 1920x360 region.
            propr = frameWidth / (float) pRect.width();
            rW = frameWidth;
            rH = (int) (pRect.height() * propr);
        } else {
            // Otherwise height is the limit: a 640x1080 cell in a 1920x1080 frame gives propr 1
            // and a 640x1080 region.
            propr = frameHeight / (float) pRect.height();
            rH = frameHeight;
            rW = (int) (pRect.width() * propr);
        }

        Resolution freeRect = new Resolution(rW, rH);
        int top = cell.state.center.y - freeRect.height / 2 + cell.state.offset.y;
        int bottom = cell.state.center.y + freeRect.height / 2 + cell.state.offset.y;
        // Past the top, the region is pinned to 0..height; past the bottom, it is pinned to end at
        // frameHeight. Either way it keeps exactly freeRect.height.
        if (top < 0) {
            top = 0;
            bottom = freeRect.height;
        } else if (bottom >= frameHeight) {
            bottom = frameHeight;
            top = frameHeight - freeRect.height;
        }

        int left = cell.state.center.x - freeRect.width / 2 + cell.state.offset.x;
        int right = cell.state.center.x + freeRect.width / 2 + cell.state.offset.x;
        // Both edges shift by the overshoot. For example, center.x 200 with width 640 gives
        // -120..520, which moves to 0..640.
        if (left < 0) {
            right = right - left;
            left = 0;
        } else if (right >= frameWidth) {
            left = left - (right - frameWidth);
            right = frameWidth;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Computes the position of the rectangle asset relative to the background.
     * 
     * @param frameWidth
     *            the background's width
     * @param frameHeight
     *            the background's height
     * @param gridLayout
     */
    private Rect computeRectInLayout(final int frameWidth,
            final int frameHeight, final GridLayout gridLayout,
            final Rect currentCellRect, final Rect fittedRect) {
        // Finds the scale between the frame bitmap and the cell, then places the whole frame at
        // that scale so its fitted region lands on the cell. Example: a 1920x1080 frame, a
        // 640-wide cell at x 640 and a fitted region starting at x 640 give scale 1 and a result
        // of 0,0 to 1920,1080.
        float propr = 0.0f;
        if ((float) frameWidth / frameHeight < (float) currentCellRect.width()
                / currentCellRect.height()) {
            propr = frameWidth / (float) currentCellRect.width();
        } else {
            propr = frameHeight / (float) currentCellRect.height();
        }

        // 枠の中身の大きさ
        final int fitWidth = (int) (frameWidth / propr);
        final int fitHeight = (int) (frameHeight / propr);
        final Resolution fitRect = new Resolution(fitWidth, fitHeight);

        // fittedRect is in full-frame pixels. In a true grid the frame is drawn shrunk by the row
        // count, so its coordinates are scaled down by it to match.
        Rect scaledFittedRect = new Rect(fittedRect);
        if (gridLayout.row > 1 && gridLayout.col > 1) {
            scaledFittedRect.top = scaledFittedRect.top / gridLayout.row;
            scaledFittedRect.bottom = scaledFittedRect.bottom / gridLayout.row;
            scaledFittedRect.left = scaledFittedRect.left / gridLayout.row;
            scaledFittedRect.right = scaledFittedRect.right / gridLayout.row;
        }

        // Grid example: a 2x2 layout over 1920x1080 with cell 960,0–1920,540 and the whole frame
        // as fitted region gives propr 2, a 960x540 size and a scaled left of 0, so the frame is
        // drawn at 960,0–1920,540.
        return new Rect(currentCellRect.left - scaledFittedRect.left,
                currentCellRect.top - scaledFittedRect.top, currentCellRect.left
                        - scaledFittedRect.left + fitRect.width,
                currentCellRect.top - scaledFittedRect.top + fitRect.height);
    }

    /**
     * Creates an ArrayList<Cell> of cell data for a given set of edit
     * parameters.
     * 
     * @param layout
     * @param fader
     * @return an ArrayList<Cell> object
     */
    private ArrayList buildCells(final GridLayout layout,
            final EditSettings fader) {
        // Samples row*col frame indices evenly from startFrame to endFrame and places one cell per
        // distinct index, in row-major order, across slots of offsetX by offsetY. Repeated indices
        // and indices beyond the per-frame state list are skipped without advancing the slot, so
        // the result can hold fewer cells than slots.
        ArrayList buff = new ArrayList();
        int cellIndex = 0;
        int globalCellIndex = 0;
        int lastIndex = -1;

        // Row and column of the next cell to place
        int h = 0;
        int w = 0;

        while (globalCellIndex < layout.row * layout.col) {
            int totalFrameCount = fader.endFrame - fader.startFrame;
            int totalCellCount = layout.row * layout.col;
            // The first slot, or the only slot of a single-slot layout, takes startFrame; this
            // also avoids dividing by zero slots minus one.
            if (globalCellIndex != 0 && totalCellCount > 1) {
                // Example: frames 0 to 10 with 4 slots give an interval of 3.333 and indices 0, 3,
                // 7 and 10, so the last slot lands on endFrame.
                float interval = (float) totalFrameCount
                        / (float) (totalCellCount - 1);
                int targetCellIndex = globalCellIndex;

                // 配置上の先頭と末尾に関しては、必ず最初と最後のフレーム
                cellIndex = Math.round(fader.startFrame + targetCellIndex
                        * interval);
            } else {
                cellIndex = fader.startFrame;
            }

            // A repeat of the previous index is skipped; for example, frames 0 to 2 over 4 slots
            // round to 0, 1, 1, 2 and yield three cells.
            if (cellIndex != lastIndex) {
                // offset
                int l = 0;
                int t = 0;
                int r = 0;
                int b = 0;

                Cell cell = null;
                // An index past the per-frame state list produces no cell.
                if (cellIndex >= cells.size()) {
                    String message = "invalid frameIndex: " + cellIndex;
                } else {
                    final float offsetX = layout.offsetX;
                    final float offsetY = layout.offsetY;

                    // Slot bounds are truncated multiples of the slot size, e.g. offsetX 640 at
                    // column 1 gives 640..1280.
                    l = (int) (w * offsetX);
                    r = (int) (offsetX * (w + 1));
                    t = (int) (h * offsetY);
                    b = (int) (offsetY * (h + 1));

                    Rect rect = new Rect(l, t, r, b);

                    cell = new Cell(rect, cellIndex,
                            (CellState) cells.get(cellIndex));
                }
                if (cell != null) {
                    buff.add(cell);
                    w++;
                    if (w >= layout.col) {
                        w = 0;
                        h++;
                    }
                } else {
                    // Restoring cellIndex leaves lastIndex unchanged, so the repeat check keeps
                    // comparing against the earlier index.
                    cellIndex = lastIndex;
                }
            }
            globalCellIndex++;
            lastIndex = cellIndex;
        }
        return buff;
    }

    /**
     * Draws the frame of each cell on a canvas through a gradient layer.
     * 
     * @param bitmap
     *            the bitmap whose size is used for the frames
     * @param paint
     *            Paint object to draw the rectangle asset to a canvas
     * @param canvas
     *            Canvas object to draw the rectangle asset
     * @param layout
     *            grid layout
     */
    private void drawCellGradients(final Bitmap bitmap, final Paint paint,
            final Canvas canvas, final GridLayout layout) {

        // Draws every cell's frame again, at whole-frame size and faded out beyond its fitted
        // region by a linear alpha ramp, through drawCellFrame with the frame's own shift and
        // rotation. If the temporary layer cannot be allocated, no gradients are drawn.
        Bitmap gradientBitmap = null;
        try {
            gradientBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return;
        }

        Canvas gradientCanvas = new Canvas(gradientBitmap);
        Paint gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Must use PorterDuff.Mode.SRC_IN to create gradient layer using alpha
        // channel
        Paint cellPaint = new Paint();
        cellPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        for (Cell cell : (ArrayList<Cell>) layout.cells) {
            Bitmap frameBmp = decodeFrame(cell.frameIndex, bitmap.getWidth(),
                    bitmap.getHeight());
            if (frameBmp != null) {
                // Gradient layer drawing
                float[] pos = { 0.0f, 0.2f, 0.8f, 1.0f };
                int[] color = { Color.TRANSPARENT, Color.WHITE, Color.WHITE,
                        Color.TRANSPARENT };

                // The layer is shared by all cells, so it is cleared each time to remove the
                // previous cell's gradient and frame.
                gradientCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // Horizontal or vertical gradient depending on the cell's shape
                if ((float) cell.area.width() / bitmap.getWidth() <= (float) cell.area
                        .height() / bitmap.getHeight()) {
                    // A cell that is relatively narrower than the frame fades left and right; a
                    // 2x2 grid cell ties at 0.5 and also takes this branch.
                    final int l = cell.fittedRect.left - cell.fittedRect.width();
                    final int r = cell.fittedRect.right + cell.fittedRect.width();

                    gradientPaint.setShader(new LinearGradient(l, 0.0f, r,
                            0.0f, color, pos, Shader.TileMode.CLAMP));
                    gradientCanvas.drawRect(l, 0.0f, r, bitmap.getHeight(),
                            gradientPaint);
                } else {
                    final int t = cell.fittedRect.top - cell.fittedRect.height();
                    final int b = cell.fittedRect.bottom + cell.fittedRect.height();

                    gradientPaint.setShader(new LinearGradient(0.0f, t, 0.0f,
                            b, color, pos, Shader.TileMode.CLAMP));
                    gradientCanvas.drawRect(0.0f, t, bitmap.getWidth(), b,
                            gradientPaint);
                }

                // SRC_IN keeps the frame's pixels only where the gradient has alpha, scaled by
                // that alpha, so the frame fades out toward the ramp ends.
                gradientCanvas.drawBitmap(frameBmp, 0.0f, 0.0f, cellPaint);
                drawCellFrame(bitmap, paint, canvas, layout, gradientBitmap, src,
                        cell);

                // Without frame cache memory, the decoded bitmap is released after each cell.
                if (!FrameRenderer.hasCacheMemory() && frameBmp != null) {
                    frameBmp.recycle();
                    frameBmp = null;
                }
            }
        }

        // Clear Memory
        if (null != gradientBitmap && !gradientBitmap.isRecycled()) {
            gradientBitmap.recycle();
            gradientBitmap = null;
        }
    }

    /**
     * Draws gradientBitmap onto the cell's whole-frame layout rect after rotating about that
     * rect's center and shifting by the frame's u and v. u and v are scaled from frame pixels to
     * the rect; for example, u 100 with a 960-wide rect over a 1920-wide bitmap becomes 50.
     */
    private void drawCellFrame(final Bitmap bitmap, final Paint paint,
            final Canvas canvas, final GridLayout layout,
            final Bitmap gradientBitmap, final Rect src, Cell cell) {
        // Compute the fited rectangle's area
        Rect rect = computeRectInLayout(bitmap.getWidth(), bitmap.getHeight(),
                layout, cell.area, cell.fittedRect);

        int index = cell.frameIndex;

        float u = FrameRenderer.getFrame(index).u;
        float v = FrameRenderer.getFrame(index).v;
        // The stored r is multiplied by 0.1119 to give the angle in degrees passed to setRotate.
        float r = (float) (FrameRenderer.getFrame(index).r * 0.1119);

        u = u * rect.width() / bitmap.getWidth();
        v = v * rect.height() / bitmap.getHeight();

        Matrix matrix = new Matrix();
        // The rotation is set first and the translation applied after it, so the shift is along
        // the canvas axes rather than the rotated ones.
        matrix.setRotate(r, (rect.right + rect.left) / 2,
                (rect.bottom + rect.top) / 2);
        matrix.postTranslate(u, v);

        canvas.setMatrix(matrix);
        canvas.drawBitmap(gradientBitmap, src, rect, paint);
        // Resetting the matrix keeps later draws on this shared canvas untransformed.
        canvas.setMatrix(null);
    }

    /**
     * Draws region src of the cell's frame into dest. The frame is JPEG-encoded at 1/scaleFactor
     * size once per scale factor and decoded into a reused buffer. That image is copied into the
     * scratch cellBitmap, and src divided by scaleFactor is drawn from there. A failed encode or
     * decode clears all per-frame state.
     */
    private void drawCellBitmap(RSColorType colorFormat, final Paint paint,
            final Canvas canvas, final Bitmap cellBitmap,
            final Canvas cellCanvas, Cell cell, Rect src, Rect dest,
            int scaleFactor) {

        int index = cell.frameIndex;
        // After a failed encode or decode has cleared the states, the rest of this render draws
        // nothing.
        if (cells.isEmpty()) {
            return;
        }

        // encodedFrames caches each frame's encodings by scale factor, so encodeFrame runs only on
        // a miss.
        if (((CellState) cells.get(index)).encodedFrames.get(scaleFactor) == null) // Look for Cache
            ((CellState) cells.get(index)).encodedFrames.put(scaleFactor,
                    encodeFrame(index, colorFormat, scaleFactor));// Encodes the frame

        // A null result means encodeFrame failed; clearing the cells also makes renderGrid rebuild
        // the per-frame states on its next call.
        if (((CellState) cells.get(index)).encodedFrames.get(scaleFactor) == null) {
            clearCells();
        } else {
            Bitmap bmpBuffer = null;
            // At scale factor 1, the decode reuses FrameRenderer's composite bitmap, which
            // encodeFrame also writes into.
            if (scaleFactor == 1) {
                bmpBuffer = FrameRenderer.getCompositeBitmap();
            } else {
                // Looks for a buffer in bitmap
                bmpBuffer = (Bitmap) bitmapCache.get(Integer.valueOf(scaleFactor));
                if (bmpBuffer == null) {
                    // A miss allocates a bitmap of the composite size divided by scaleFactor, e.g.
                    // 480x270 for 1920x1080 at factor 4. This matches the size of encodeFrame's
                    // scaled JPEG, so it can serve as inBitmap.
                    bmpBuffer = Bitmap.createBitmap(
                            FrameRenderer.getCompositeBitmap().getWidth()
                                    / scaleFactor,
                            FrameRenderer.getCompositeBitmap().getHeight()
                                    / scaleFactor, Bitmap.Config.ARGB_8888);
                    // LruCache.put returns any bitmap it displaced for this key, and that bitmap
                    // is recycled here.
                    Bitmap bitmap = (Bitmap) bitmapCache
                            .put(Integer.valueOf(scaleFactor), bmpBuffer);
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }

            Bitmap decodeBitmap;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inBitmap asks BitmapFactory to decode into the existing buffer instead of
                // allocating a new one, and inMutable is required for that reuse.
                options.inBitmap = bmpBuffer;
                options.inMutable = true;
                options.inSampleSize = 1;
                decodeBitmap = BitmapFactory
                        .decodeByteArray((byte[]) ((CellState) cells.get(index)).encodedFrames
                                .get(scaleFactor), 0, ((byte[]) ((CellState) cells
                                .get(index)).encodedFrames.get(scaleFactor)).length, options);
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding drops every cached encoding and stops
                // drawing this cell.
                clearCells();
                return;
            }
            // The scratch bitmap is cleared first because the decoded image covers only its
            // top-left 1/scaleFactor part.
            cellCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            cellCanvas.drawBitmap(decodeBitmap, 0, 0, paint);
            // src is in full-frame pixels, so it is divided down to the decoded scale; for
            // example, 640,0,1280,1080 at factor 4 becomes 160,0,320,270.
            final Rect scaledRect = new Rect(src.left
                    / scaleFactor, src.top / scaleFactor, src.right
                    / scaleFactor, src.bottom / scaleFactor);
            canvas.drawBitmap(cellBitmap, scaledRect, dest, paint);
        }
    }

    /**
     * Draws each cell's fitted region into its area at the given decode scale, then outlines the
     * area with the one-dp black grid line.
     */
    private void drawAllCells(RSColorType colorFormat, final Paint paint,
            final Canvas canvas, final Bitmap cellBitmap,
            final Canvas cellCanvas, final GridLayout layout, int scaleFactor) {
        for (Cell cell : (ArrayList<Cell>) layout.cells) {
            Rect passRect = cell.area;
            Rect cellRect = cell.fittedRect;
            layout.hasSelection();

            drawCellBitmap(colorFormat, paint, canvas, cellBitmap, cellCanvas,
                    cell, cellRect, passRect, scaleFactor);
            canvas.drawRect(passRect, gridLinePaint);
        }
    }

    /**
     * Loads the frame at index from its origin file into FrameRenderer's composite bitmap and
     * returns it as a quality-100 JPEG, downscaled by scaleFactor when the factor is above one. It
     * returns null on any exception or out-of-memory error, and drawCellBitmap then clears all
     * per-frame state. It is synchronized on the renderer, like renderGrid.
     */
    private synchronized byte[] encodeFrame(int index, RSColorType colorFormat,
            int scaleFactor) {
        byte[] data = null;
        ByteArrayOutputStream baos = null;

        // Decode the frames from files
        try {
            int h = FrameRenderer.getHeight();
            int w = FrameRenderer.getWidth();
            Bitmap compositeBmp = FrameRenderer.getCompositeBitmap();

            // YUV 4:2:0 input is w*h*1.5 bytes, e.g. 3,110,400 for 1920x1080. It is expanded to
            // 4:2:2, then to ABGR ints in FrameRenderer's pixel array, and then copied into the
            // bitmap.
            if (colorFormat == RSColorType.YUV_420) {
                FileUtils.readFile(yuvBuffer,
                        FrameRenderer.getOriginPath(index),
                        (int) (w * h * 1.5));
                ImageConverter.convertYUV420to422(yuvBuffer, w, h, yuv422Buffer, 0);
                ImageConverter.convertYUV422toABGR8888(FrameRenderer.getPixels(), w, h, yuv422Buffer, 0);

                IntBuffer ib = IntBuffer.wrap(FrameRenderer.getPixels());
                compositeBmp.copyPixelsFromBuffer(ib);
            } else {
                // Other formats are read as raw RGBA at four bytes per pixel and copied into the
                // bitmap unchanged.
                FileUtils.readFile(rgbaBuffer,
                        FrameRenderer.getOriginPath(index), (h * w) << 2);

                ByteBuffer bb = ByteBuffer.wrap(rgbaBuffer);
                compositeBmp.copyPixelsFromBuffer(bb);
            }

            baos = new ByteArrayOutputStream();
            if (scaleFactor == 1) {
                compositeBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else {
                // Downscaling uses integer division and no filtering; for example, 1920x1080 at
                // factor 4 gives 480x270.
                int scaledWidth = compositeBmp.getWidth() / scaleFactor;
                int scaledHeight = compositeBmp.getHeight() / scaleFactor;
                Bitmap resized = Bitmap.createScaledBitmap(compositeBmp, scaledWidth, scaledHeight,
                        false);
                resized.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                resized.recycle();
            }
            data = baos.toByteArray().clone();
            baos.close();
        } catch (Exception e) {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e1) {
            }
        } catch (OutOfMemoryError e) {
            // On out of memory it requests a collection and returns null.
            System.gc();
            data = null;
        }
        return data;
    }

    /**
     * Forwards settings to the listener, if one is set. onTouch, GridScrollListener and
     * DragRedrawTask all call it.
     */
    final void notifyChanged(final EditSettings params) {
        if (listener != null) {
            listener.onGridChanged(params);
        }
    }

    /**
     * Touch handling runs only after a completed render has stored striped settings.
     */
    final boolean hasValidParams() {
        return params != null && params.isStriped();
    }

    /**
     * Draws the full preview into FrameRenderer's frame bitmap and returns that same bitmap. In
     * order, it creates per-frame states if none exist, rebuilds the layout if its defining
     * settings changed, allocates read buffers, and refits every cell. It then draws the cells or
     * reuses cachedGrid, adds grid lines, and overlays the selected cell.
     */
    private synchronized Bitmap renderGrid(final EditSettings params) {
        // Create list of cell data for stripe editing
        if (cells.size() == 0) {
            // States cover lastFrame frames while paused and every frame otherwise. A frame with
            // no stored center (0,0), or one beyond FrameRenderer's count, copies the previous
            // frame's center. The first frame falls back to the frame center, e.g. 960,540 for
            // 1920x1080.
            int frameCount = params.paused ? params.lastFrame : FrameRenderer
                    .getFrameCount();
            for (int i = 0; i < frameCount; i++) {
                CellState cell = new CellState();
                if (i < FrameRenderer.getFrameCount()) {
                    cell.center.x = FrameRenderer.getFrame(i).cx;
                    cell.center.y = FrameRenderer.getFrame(i).cy;
                }
                if (cell.center.x == 0 && cell.center.y == 0) {
                    if (i > 0) {
                        // A new Point is made so neighbouring frames do not share one center
                        // object.
                        cell.center = new Point(((CellState) cells.get(i - 1)).center);
                    } else {
                        cell.center = new Point(FrameRenderer.getWidth() / 2,
                                FrameRenderer.getHeight() / 2);
                    }
                }
                cells.add(cell);
            }
        }

        // Fetch the bitmap to draw on
        final Bitmap frameBuf = FrameRenderer.getFrameBitmap();
        final Canvas canvas = new Canvas(frameBuf);

        // Initialize source rect
        final Rect srcRect = new Rect(0, 0, frameBuf.getWidth(),
                frameBuf.getHeight());

        // Create grid layout structure for composite editing
        GridLayout gridLayout = params.gridSettings;
        // The layout is rebuilt when params has none, when no striped settings were rendered
        // before, or when effect, spacing, columns, startFrame or endFrame differ from the last
        // render. Otherwise the stored layout, its cells and its selection are reused.
        if (gridLayout == null
                || (this.params == null ? true
                        : !this.params.isStriped()
                                ? true
                                : !(this.params.effect == params.effect
                                        && this.params.spacing == params.spacing
                                        && this.params.columns == params.columns
                                        && this.params.startFrame == params.startFrame && this.params.endFrame == params.endFrame))) {
            // Clear background
            canvas.drawRect(srcRect, blackPaint);

            gridLayout = new GridLayout();
            EffectType currentType = params.effect;

            int currentValue = 0;
            // GRID layouts are sized by spacing and stripe layouts by columns; any other effect
            // passes 0.
            if (currentType == EffectType.GRID) {
                currentValue = params.spacing;
            } else if (currentType == EffectType.STRIPE_V
                    || currentType == EffectType.STRIPE_H) {
                currentValue = params.columns;
            }

            gridLayout.setFaderValue(currentValue, currentType);

            // Slot size in frame pixels, e.g. 1080/3 = 360 for three rows.
            gridLayout.offsetY = (float) FrameRenderer.getHeight()
                    / gridLayout.row;
            gridLayout.offsetX = (float) FrameRenderer.getWidth()
                    / gridLayout.col;

            // Add a grid layout to the parameters
            gridLayout.cells = buildCells(gridLayout, params);
            // Storing the layout in params lets the next render with equal settings skip this
            // rebuild.
            params.gridSettings = gridLayout;
        }

        int currentPreviewWidth = FrameRenderer.getWidth();
        int currentPreviewHeight = FrameRenderer.getHeight();
        // Allocate byte buffer if needed
        if (params.colorFormat == RSColorType.YUV_420) {
            if (yuvBuffer == null || yuv422Buffer == null) {
                // Buffers are allocated once and then reused; at 1920x1080 the YUV buffer is
                // 3,110,400 bytes and the 4:2:2 buffer is 4,147,200.
                yuvBuffer = new byte[(int) (currentPreviewWidth
                        * currentPreviewHeight * 1.5)];
                yuv422Buffer = new byte[(currentPreviewWidth
                        * currentPreviewHeight << 1)];
            }
        }
        if (params.colorFormat != RSColorType.YUV_420
                || !FrameRenderer.hasCacheMemory()) {
            // The RGBA buffer, 8,294,400 bytes at 1920x1080, serves non-YUV input; it is also
            // allocated for YUV input when FrameRenderer has no cache memory.
            if (rgbaBuffer == null) {
                rgbaBuffer = new byte[currentPreviewWidth
                        * currentPreviewHeight << 2];
            }
        }

        // Fitted regions are recomputed on every render because scrolling changes cell offsets
        // between renders.
        for (Cell cell : (ArrayList<Cell>) gridLayout.cells) {
            cell.fittedRect = fitRectToCell(currentPreviewWidth, currentPreviewHeight,
                    cell);
        }

        // Allocate bitmap if needed
        if (cellBitmap == null || cellCanvas == null) {
            // Created once at preview size and then reused for every cell.
            cellBitmap = Bitmap.createBitmap(currentPreviewWidth,
                    currentPreviewHeight, Bitmap.Config.ARGB_8888);
            cellCanvas = new Canvas(cellBitmap);
        }

        // When a cell is selected and a snapshot exists, the background cells are not redrawn; the
        // selection overlay below is drawn on top of the snapshot.
        if (cachedGrid != null && gridLayout.selected != null) {
            canvas.drawBitmap(cachedGrid, 0, 0, blackPaint);
        } else {
            canvas.drawRect(srcRect, blackPaint);

            // The decode scale is the effective row count, so 3 rows decode at one third. Mirrored
            // renders go coarser: the count is raised to at least 2 and then doubled, so 1 becomes
            // 4 and 3 becomes 6.
            int scaleFactor = gridLayout.getEffectiveRow();
            if (params.mirrored) {
                scaleFactor = gridLayout.getEffectiveRow();
                if (scaleFactor == 1)
                    scaleFactor++;
                scaleFactor <<= 1;// Multiplied by 2
            }
            drawAllCells(params.colorFormat, bitmapPaint, canvas, cellBitmap,
                    cellCanvas, gridLayout, scaleFactor);

            // Only non-mirrored renders add the gradients and refresh the snapshot; RGB_565 keeps
            // no alpha and uses two bytes per pixel.
            if (!params.mirrored) {
                if (cachedGrid != null) {
                    cachedGrid.recycle();
                    cachedGrid = null;
                }
                drawCellGradients(frameBuf, bitmapPaint, canvas,
                        gridLayout);
                cachedGrid = frameBuf.copy(Bitmap.Config.RGB_565, false);
            }

        }

        // Horizontal divider lines are added only for true grids; stripe boundaries come from the
        // per-cell outlines.
        if (gridLayout.row > 1 && gridLayout.col > 1) {
            for (int i = 1; i < gridLayout.row; i++) {
                canvas.drawLine(0, i * gridLayout.offsetY, frameBuf.getWidth(),
                        i * gridLayout.offsetY, gridLinePaint);
            }
        }

        // Dims everything, then draws the selected frame whole and translucent at its layout
        // position and redraws its fitted region opaque in its cell. With cache memory, it also
        // draws the frame with its shift and rotation. Finally it outlines the frame's whole
        // extent.
        if (gridLayout.selected != null) {
            canvas.drawRect(srcRect, dimPaint);

            final Rect passRect = gridLayout.selected.area;
            final Rect cellRect = gridLayout.selected.fittedRect;
            final Rect rect = computeRectInLayout(frameBuf.getWidth(),
                    frameBuf.getHeight(), gridLayout, passRect, cellRect);

            // The selection decodes two steps coarser than the row count, e.g. at factor 4 for two
            // rows.
            int scaleFactor = gridLayout.getEffectiveRow() + 2;
            drawCellBitmap(params.colorFormat, selectedPaint, canvas,
                    cellBitmap, cellCanvas, gridLayout.selected, srcRect,
                    rect, scaleFactor);

            drawCellBitmap(params.colorFormat, bitmapPaint, canvas,
                    cellBitmap, cellCanvas, gridLayout.selected,
                    gridLayout.selected.fittedRect, gridLayout.selected.area, scaleFactor);

            // The transformed copy is drawn only when FrameRenderer reports cache memory.
            if (FrameRenderer.hasCacheMemory()) {
                Bitmap frameBmp = decodeFrame(gridLayout.selected.frameIndex,
                        frameBuf.getWidth(), frameBuf.getHeight());
                if (frameBmp != null) {
                    drawCellFrame(frameBuf, bitmapPaint, canvas, gridLayout,
                            frameBmp, srcRect, gridLayout.selected);
                }
            }
            canvas.drawRect(rect, frameBorderPaint);
        }
        return frameBuf;
    }

    /**
     * Drops every cached encoding and all per-frame states, including centers and drag offsets;
     * the next renderGrid recreates them from FrameRenderer.
     */
    private void clearCells() {
        // Clear our list of cells
        for (CellState cell : (ArrayList<CellState>) cells) {
            if (cell != null && cell.encodedFrames != null)
                cell.encodedFrames.clear();
        }
        cells.clear();
    }

    /**
     * Creates a grid view and returns a Bitmap object.
     * 
     * @param params
     * @return Returns a Bitmap object.
     */
    public final Bitmap render(final EditSettings params) {
        // params is stored only after rendering, so renderGrid compares against the previous
        // render's settings.
        Bitmap bmp = renderGrid(params);
        this.params = params;
        return bmp;
    }

    /**
     * Clears edit parameters.
     */
    public final synchronized void reset() {
        // With params cleared, touches are ignored and the next render rebuilds the layout.
        params = null;
    }

    /**
     * Sets the size of the view.
     * 
     * @param width
     *            the width of the view
     * @param height
     *            the height of the view
     */
    public final void setViewSize(final int width, final int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Sets a GridChangeListener to handle change events.
     * 
     * @param listener
     *            the grid change listener to setup
     */
    public final void setListener(GridChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returns false while there are no striped settings, so the view does not consume the
        // gesture.
        boolean cont = true;
        if (hasValidParams()) {
            // Single-pointer events go to the gesture detector first. An up event that the
            // detector does not consume ends the drag and reports a copy of params with the
            // selection cleared and mirrored off.
            if (event.getPointerCount() == 1
                    && gestureDetector.onTouchEvent(event)) {
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dragging = false;
                EditSettings modified = new EditSettings(params);
                modified.gridSettings.selected = null;
                modified.mirrored = false;
                notifyChanged(modified);
            }
        } else {
            cont = false;
        }
        return cont;
    }
}
