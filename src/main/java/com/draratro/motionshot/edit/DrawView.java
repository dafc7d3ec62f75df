package com.draratro.motionshot.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Resolution;
import com.draratro.motionshot.edit.grid.GridRenderer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SurfaceView that shows rendered frames. A java.util.Timer drives animation off the UI thread,
 * and touches go to GridRenderer.
 */
public class DrawView extends SurfaceView implements SurfaceHolder.Callback
{
    private Context context;

    EditStateController listener;
    private SurfaceHolder holder;
    GridRenderer gridHandler;
    private Thread drawThread;
    private Rect drawRect = new Rect();

    private Paint paint;

    volatile EditSettings pendingAnim = null;
    volatile EditSettings nextAnim = null;
    volatile boolean surfaceReady = false;
    int startFrame = 0;

    /**
     * Volatile because timer and render threads read these while writes happen under this view's
     * lock.
     */
    private volatile Timer timer = null;

    private volatile boolean isAnimating = false;

    public DrawView(Context context)
    {
        super(context);
        this.context = context;
        initView(this.context);
    }

    public DrawView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Computes the dimensions of the draw rectangle for the bitmap and canvas to fit. Return the width and height bitmap needs to fit the
     * canvas in preserved aspect ratio
     */
    public static Resolution computeSize(int canvasWidth, int frameWidth,
            int frameHeight)
    {
        return new Resolution(
                (int) ((double) canvasWidth / (double) frameHeight
                        * (double) frameWidth), canvasWidth);
    }

    static void init()
    {
    }

    private void initView(Context context)
    {
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        AppUtils.getScreenSize(context);
        gridHandler = new GridRenderer(context);
        gridHandler.setListener(new DrawViewGridListener(this));
        setOnTouchListener(gridHandler);

        setLongClickable(true);
    }

    private void drawBitmap(Bitmap bitmap)
    {
        // lockCanvas returns null while the surface is unavailable, and the frame is then skipped.
        // Nothing between lock and unlock may throw, or the surface stays locked.
        if (holder != null)
        {

            Canvas canvas = holder.lockCanvas();
            if (canvas != null)
            {
                computeDrawRect(drawRect, getContext(), canvas,
                        bitmap.getWidth(), bitmap.getHeight());

                canvas.drawBitmap(bitmap, null, drawRect, paint);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Compute the drawing rectangle when writing to surface canvas
     *
     * @param canvas
     *            the draw target on canvas
     * @param frameWidth
     * @param frameHeight
     */
    public static void computeDrawRect(Rect rect, Context context,
            Canvas canvas, int frameWidth, int frameHeight)
    {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // The canvas height is passed as computeSize's first argument, so the result is scaled to
        // that height.
        Resolution drawDim = computeSize(canvasHeight, frameWidth, frameHeight);
        // Offsets center the image on the canvas.
        int left = (canvasWidth - drawDim.width) / 2;
        int top = (canvasHeight - drawDim.height) / 2;

        rect.set(left, top, drawDim.width + left, drawDim.height + top);

    }

    static void showBitmap(DrawView view, Bitmap bitmap)
    {
        view.drawBitmap(bitmap);
    }

    /**
     * Draws a single still frame for the given settings, using the grid renderer when the settings ask for it
     */
    static void showSettings(DrawView view, EditSettings settings)
    {
        // The renderer is prepared before either path renders. A null bitmap leaves the previous
        // surface content in place.
        FrameRenderer.resetBuffers();
        Bitmap bitmap;
        if (!settings.isStriped())
        {
            bitmap = FrameRenderer.render(settings);
        }
        else
        {
            bitmap = view.gridHandler.render(settings);
        }
        if (bitmap != null)
        {
            view.drawBitmap(bitmap);
        }
    }

    /**
     * Starts the timer with the given task unless one is already running
     *
     * @param timerTask
     * @param firstDelay
     * @param interval
     */
    private synchronized void scheduleTimer(TimerTask timerTask,
            long firstDelay, long interval)
    {
        if (timer == null)
        {
            timer = new Timer();
            timer.schedule(timerTask, firstDelay, interval);
        }
        isAnimating = true;
    }

    static void clearPendingAnimation(DrawView view, EditSettings settings)
    {
        view.pendingAnim = null;
    }

    public static Bitmap getCurrentFrame()
    {
        return FrameRenderer.getFrameBitmap();
    }

    public final void setListener(EditStateController listener)
    {
        // Null is ignored and the previous listener is kept.
        if (listener != null)
        {
            this.listener = listener;
        }
    }

    /**
     * Request the surface to draw an animation based on the parameter settings
     *
     * @param settings
     */
    public final synchronized void playAnimation(EditSettings settings)
    {

        // With surfaceReady, the settings are only handed to the running loop. Otherwise each call
        // starts a new DrawViewRenderLoop thread that reads nextAnim. The loop hands over and
        // decides to end under the same lock.
        if (surfaceReady)
        {
            pendingAnim = settings;
        }
        else
        {
            nextAnim = settings;
            surfaceReady = true;
            drawThread = new Thread(new DrawViewRenderLoop(this));
            drawThread.start();
        }
    }

    /**
     * Show the specified frame on the surface
     *
     * @param frameId
     *            the frame to show
     */
    protected final void drawFrame(EditSettings settings, int frameId)
    {
        try
        {
            Bitmap bitmap = FrameRenderer.renderFrame(settings, frameId);

            // Recycled bitmaps cannot be drawn. The isAnimating check drops frames that finish
            // rendering after stopTimer.
            if (bitmap != null && !bitmap.isRecycled())
            {
                if (isAnimating)
                {
                    drawBitmap(bitmap);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Schedule the animation to be timed
     *
     * @param settings
     * @param initialAnimation
     */
    protected final void startTimedAnimation(final EditSettings settings,
            boolean initialAnimation)
    {
        try
        {
            // Buffers are reset even for DISAPPEAR, which then starts no timer.
            FrameRenderer.resetBuffers();

            if (settings.effect == EffectType.DISAPPEAR)
            {
                return;
            }

            startFrame = settings.startFrame;
            // Zero frameRate and speed are replaced with 15 and 1. These values are written back
            // into the caller's settings.
            if (settings.frameRate == 0.0f)
            {
                settings.frameRate = 15.0f;
            }
            if (settings.speed == 0.0f)
            {
                settings.speed = 1.0f;
            }
            // Truncated to whole milliseconds: an effective rate of 15 gives 66 ms. A rate above
            // 1000 gives 0, which Timer rejects, and the catch below then leaves no animation
            // running.
            int interval = (int) (1000.0 / settings.getEffectiveRate());

            // The first frame comes after one interval, not immediately.
            scheduleTimer(
                    new AnimationTimerTask(this, settings, true),
                    interval, interval);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * The timer is nulled because a cancelled Timer cannot be rescheduled; the next scheduleTimer
     * creates a fresh one.
     */
    protected final synchronized void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        isAnimating = false;
    }

    /**
     * Start a thread to draw frame according to the setting parameter
     *
     * @param settings
     */
    public final void renderFrameAsync(final EditSettings settings)
    {
        // Each call starts its own thread, with no ordering between calls.
        new Thread(new DrawViewShowTask(this, settings)).start();
    }

    public final boolean isAnimating()
    {
        return isAnimating;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {
        // Every surface change calls listener.onBackPressed() before the grid receives the new
        // size.
        if (listener != null)
        {
            listener.onBackPressed();
        }
        gridHandler.setViewSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

}
