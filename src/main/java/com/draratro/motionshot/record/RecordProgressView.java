/*
 * Draws a horizontal progress bar on its own surface from three-part bitmaps. A base track (left
 * cap, stretched center, right cap) spans the full width, and a fill built the same way grows with
 * progress out of maxProgress. setState picks the bitmap set for the capture event and for tennis
 * or other modes. Drawing happens only while a holder is stored, which runs from surfaceCreated to
 * surfaceDestroyed. surfaceChanged computes the track rectangles and draws an empty bar.
 */
package com.draratro.motionshot.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

public class RecordProgressView extends SurfaceView
        implements SurfaceHolder.Callback
{
    /**
     * Static, so it is shared by every instance and rewritten from the dimension resource by each
     * initView.
     */
    protected static int barHeight = 0;
    public Rect progressRect;
    /**
     * Divisor in drawProgress, so it must stay above zero. The constructors set it to 1000.
     */
    public int maxProgress;
    protected SurfaceHolder holder;
    protected int canvasWidth;
    protected int barWidth;
    protected Rect leftRect;
    protected Rect centerRect;
    protected Rect rightRect;
    protected Rect barBounds;
    protected Bitmap centerBitmap;
    protected Bitmap leftBitmap;
    protected Bitmap rightBitmap;
    private Bitmap recordingCenterBitmap;
    private Bitmap recordingLeftBitmap;
    private Bitmap recordingRightBitmap;
    protected Context context;
    /**
     * Null until the first setState call, which makes that first call always load bitmaps.
     */
    private CaptureEvent state;
    private RecordMode mode;

    public RecordProgressView(Context context) {
        super(context);
        this.maxProgress = 1000;
        this.state = null;
        this.mode = RecordMode.Camera;
        initView(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxProgress = 1000;
        this.state = null;
        this.mode = RecordMode.Camera;
        initView(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.maxProgress = 1000;
        this.state = null;
        this.mode = RecordMode.Camera;
        initView(context);
    }

    /**
     * Only the three fill bitmaps are recycled here. The base track bitmaps are simply reassigned
     * by setState.
     */
    private void recycleBitmaps()
    {
        if ((this.recordingCenterBitmap != null) && (!this.recordingCenterBitmap.isRecycled()))
            this.recordingCenterBitmap.recycle();
        if ((this.recordingLeftBitmap != null) && (!this.recordingLeftBitmap.isRecycled()))
            this.recordingLeftBitmap.recycle();
        if ((this.recordingRightBitmap != null) && (!this.recordingRightBitmap.isRecycled()))
            this.recordingRightBitmap.recycle();
    }

    /**
     * Example: with barWidth 1000, maxProgress 1000 and progress 250, filledWidth is 250. With
     * caps 20 px wide the fill is drawn as left 0..20, center 20..230 and right 230..250. Values
     * above maxProgress are clamped, and zero or negative progress shows only the track.
     */
    protected void drawProgress(int progress) {
        if (this.holder == null) {
            return;
        }
        if (progress > this.maxProgress) {
            progress = this.maxProgress;
        }
        Canvas canvas = this.holder.lockCanvas();
        if (canvas != null) {
            // The filled width is also kept in the public progressRect.right.
            int filledWidth = this.barWidth * progress / this.maxProgress;
            this.progressRect.right = filledWidth;
            // Each frame clears to transparent and redraws the whole bar, because the locked
            // canvas is not guaranteed to hold the previous frame.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(this.leftBitmap, null, this.leftRect, null);
            canvas.drawBitmap(this.centerBitmap, null, this.centerRect, null);
            canvas.drawBitmap(this.rightBitmap, null, this.rightRect, null);
            if (progress > 0) {
                int leftCapWidth = this.recordingLeftBitmap.getWidth();
                int rightCapWidth = this.recordingRightBitmap.getWidth();
                // too short for a middle piece: draw only the two end caps
                if (filledWidth < leftCapWidth + rightCapWidth) {
                    canvas.drawBitmap(this.recordingLeftBitmap, null, new Rect(0, 0, leftCapWidth, barHeight), null);
                    canvas.drawBitmap(this.recordingRightBitmap, null, new Rect(leftCapWidth, 0, leftCapWidth + rightCapWidth, barHeight), null);
                } else {
                    canvas.drawBitmap(this.recordingLeftBitmap, null, new Rect(0, 0, leftCapWidth, barHeight), null);
                    canvas.drawBitmap(this.recordingCenterBitmap, null, new Rect(leftCapWidth, 0, filledWidth - rightCapWidth, barHeight), null);
                    canvas.drawBitmap(this.recordingRightBitmap, null, new Rect(filledWidth - rightCapWidth, 0, filledWidth, barHeight), null);
                }
            }
            this.holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Skipped in the layout editor so that no resources are loaded there. The holder stays null
     * until surfaceCreated. Because the constructors leave `state` null, the setState call here
     * always loads the Recording bitmaps for the current mode.
     */
    protected void initView(Context context) {
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        barHeight = AppUtils.getPixelSize(context, R.dimen.recording_progress_height);
        this.holder = null;
        getHolder().addCallback(this);
        setState(CaptureEvent.Recording, this.mode);
    }

    /**
     * Returns early only when both the event and the mode are unchanged. Both are stored even in
     * edit mode. Events other than Recording and Analyzing store the new values but keep the
     * current bitmaps. New bitmaps show up on the next drawProgress, since nothing is redrawn
     * here.
     */
    public final void setState(CaptureEvent event, RecordMode mode)
    {
        if ((this.state != null) && (this.state.equals(event)) && (this.mode.equals(mode))) {
            return;
        }
        this.state = event;
        this.mode = mode;
        if (isInEditMode()) {
            return;
        }
        switch (event) {
            case Recording:
                // Recording and Analyzing load the same base track and differ only in the fill
                // bitmaps.
                recycleBitmaps();
                if (this.mode == RecordMode.TennisVideo) {
                    this.centerBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_center_close_tennis);
                    this.leftBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_left_close_tennis);
                    this.rightBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_right_close_tennis);
                    this.recordingCenterBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_rec_center_tennis);
                    this.recordingLeftBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_rec_left_tennis);
                    this.recordingRightBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_rec_right_tennis);
                } else {
                    this.centerBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_center_close);
                    this.leftBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_left_close);
                    this.rightBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_right_close);
                    this.recordingCenterBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_rec_center);
                    this.recordingLeftBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_rec_left);
                    this.recordingRightBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_rec_right);
                }
                break;

            case Analyzing:
                recycleBitmaps();
                if (this.mode == RecordMode.TennisVideo) {
                    this.centerBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_center_close_tennis);
                    this.leftBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_left_close_tennis);
                    this.rightBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_right_close_tennis);
                    this.recordingCenterBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_normal_center_close_tennis);
                    this.recordingLeftBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_normal_left_close_tennis);
                    this.recordingRightBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_normal_right_close_tennis);
                } else {
                    this.centerBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_center_close);
                    this.leftBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_left_close);
                    this.rightBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_right_close);
                    this.recordingCenterBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_normal_center_close);
                    this.recordingLeftBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_normal_left_close);
                    this.recordingRightBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_normal_right_close);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws at once through the surface instead of going through invalidate.
     */
    public void setProgress(int progress) {
        drawProgress(progress);
    }

    /**
     * Does not redraw; the new maximum applies from the next setProgress. It must be above zero.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Example: at a width of 1080 with 20 px caps, leftRect is 0..20, centerRect is 20..1060 and
     * rightRect is 1060..1080. The rectangles use the base bitmap widths current at this moment,
     * and barWidth spans the whole canvas so the fill can reach the right edge.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.canvasWidth = width;
        this.barBounds = new Rect(0, 0, this.canvasWidth, barHeight);
        this.leftRect = new Rect(this.barBounds.left, this.barBounds.top, this.barBounds.left + this.leftBitmap.getWidth(), this.barBounds.bottom);
        this.centerRect = new Rect(this.barBounds.left + this.leftBitmap.getWidth(), this.barBounds.top, this.barBounds.right - this.rightBitmap.getWidth(), this.barBounds.bottom);
        this.rightRect = new Rect(this.barBounds.right - this.rightBitmap.getWidth(), this.barBounds.top, this.barBounds.right, this.barBounds.bottom);
        this.progressRect = new Rect(0, 0, 0, barHeight);
        this.barWidth = this.canvasWidth;
        drawProgress(0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is stored so that drawProgress, which returns early without it, can draw.
        this.holder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that later progress updates skip drawing until a new surface exists.
        this.holder = null;
    }
}
