/*
 * Draws a two-thumb time range on its own transparent TextureView canvas and turns touches into
 * start and end updates. Drawing only reaches the screen once the surface exists, and that
 * callback also posts EnableDragRunnable; touches are ignored until dragEnabled is set. A press
 * picks the nearer thumb, switches the listener to object-count mode and moves the thumb at once.
 * Each move keeps start no greater than end. Release sends the final range and returns the
 * listener to main mode. setRange and setDisplayMode redraw immediately with the last alpha.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.draratro.motionshot.record.RecordMode;

/**
 * Two-thumb slider over the clip's time. It reports the start and end as fractions 0..1: drag
 * start, every move, and the release with isDragEnd, then drag end.
 */
public class TimeRangeFaderView extends BaseSliderView implements TextureView.SurfaceTextureListener {
    /**
     * Set while a thumb is held, so the display mode is not changed under the finger.
     */
    boolean locked = false;
    /**
     * Set once the slider has been drawn; touches before that are ignored.
     */
    boolean dragEnabled = false;

    /**
     * Fractions of the clip's length; the touch handler keeps start <= end, but setRange stores
     * whatever it is given without clamping.
     */
    private double start = 0;
    private double end = 1;
    private TimeRangeDisplayMode displayMode = TimeRangeDisplayMode.NORMAL;
    private int rangeColor = 0xFF3080E0;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so the held thumb cannot switch
     * mid-drag.
     */
    private boolean draggingStart;

    public TimeRangeFaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public TimeRangeFaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public final void setup(RecordMode mode, BaseEditActivity editor) {
        rangeColor = mode == RecordMode.TennisVideo ? 0xFF40C040 : 0xFF3080E0;
    }

    public final void setFaderListener(FaderCallback callback) {
        listener = callback;
    }

    public final void setRange(double start, double end) {
        this.start = start;
        this.end = end;
        drawFrame(alpha);
    }

    public final void setDisplayMode(TimeRangeDisplayMode mode) {
        displayMode = mode;
        drawFrame(alpha);
    }

    private float thumbRadius() {
        // EDIT enlarges the thumbs: on a 90 px tall view the radius is 30 instead of 18.
        return getHeight() / (displayMode == TimeRangeDisplayMode.EDIT ? 3f : 5f);
    }

    @Override
    protected final synchronized void drawFrame(int alpha) {
        // Stored so that later redraws from setRange, setDisplayMode or touches reuse the same
        // alpha.
        this.alpha = alpha;
        Canvas canvas = lockCanvas();
        // lockCanvas yields null when no surface is available, so the frame is simply skipped.
        if (canvas == null) {
            return;
        }
        // The view is non-opaque, so it is cleared to transparent first; without this the old
        // thumbs would remain.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float radius = thumbRadius();
        // The track is inset by one radius on each side so the end thumbs stay fully visible. For
        // example, width 300 and radius 20 give a 260 px track from x=20 to x=280.
        float width = getWidth() - 2 * radius;
        float y = getHeight() / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(radius / 2);
        paint.setColor(0xFF808080);
        paint.setAlpha(alpha);
        canvas.drawLine(radius, y, radius + width, y, paint);
        paint.setColor(rangeColor);
        paint.setAlpha(alpha);
        canvas.drawLine(radius + (float) start * width, y, radius + (float) end * width, y, paint);
        if (displayMode != TimeRangeDisplayMode.PREVIEW) {
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
            canvas.drawCircle(radius + (float) start * width, y, radius, paint);
            canvas.drawCircle(radius + (float) end * width, y, radius, paint);
        }
        unlockCanvasAndPost(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !dragEnabled || listener == null) {
            return false;
        }
        float radius = thumbRadius();
        // Maps x back through the same inset and clamps the result to 0..1. With width 300 and
        // radius 20, x=150 gives 130/260 = 0.5, and x=5 gives 0.
        double position = Math.max(0, Math.min(1, (event.getX() - radius) / (getWidth() - 2 * radius)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins, and ties go to end. When the thumbs coincide, a press
                // left of them grabs start so the range can widen leftwards.
                draggingStart = Math.abs(position - start) < Math.abs(position - end)
                        || (start == end && position < start);
                locked = true;
                listener.setObjectCountMode();
                // falls through: the touch point moves the thumb at once
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    // Clamping against the other thumb keeps start <= end; the thumbs can meet but
                    // never cross.
                    start = Math.min(position, end);
                } else {
                    end = Math.max(position, start);
                }
                drawFrame(alpha);
                listener.onFaderChanged(start, end, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                locked = false;
                // isDragEnd true marks the release, while every move and the initial press report
                // false.
                listener.onFaderChanged(start, end, true);
                listener.setMainMode();
                break;
            default:
                break;
        }
        // Every event is consumed once dragging is enabled, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        drawFrame(alpha);
        post(new EnableDragRunnable(this));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        drawFrame(alpha);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
