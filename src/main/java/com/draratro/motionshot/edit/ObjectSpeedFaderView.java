/*
 * Draws a vertical speed fader onto a TextureView surface and turns touches into a step index from
 * 0 to 39, one step for each entry in speedBitmaps. The surface callbacks call layoutRects to
 * place every rectangle from the view width and the screen height, and then drawFrame paints them.
 * Touches move only the vertical coordinates, through updateRects, before each redraw. A touch on
 * the knob opens a balloon and drags it, while a touch on the plus or minus area moves one step on
 * release; both paths report through notifyListener. While a gesture lasts, a Timer runs
 * SpeedTimerTask at a rate chosen from the current step.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

import java.util.ArrayList;
import java.util.Timer;

public class ObjectSpeedFaderView extends BaseSliderView implements TextureView.SurfaceTextureListener {

    private Context context;

    private Paint paint;
    private Paint trackPaint;
    private Paint accentPaint;

    private Bitmap baseBitmap;
    private Bitmap speedBitmap;
    private Bitmap pointCloseBitmap;
    private Bitmap pointOpenBitmap;
    private Bitmap balloonBitmap;
    private Bitmap plusBitmap;
    private Bitmap minusBitmap;

    private int backgroundColor = 0xff20c0c0;
    private int balloonIconMarginLeft;
    private int balloonOffsetY;

    /**
     * These rects stay null until the first surface callback runs layoutRects, so touch handling
     * and updateRects depend on that call having happened.
     */
    private Rect baseRect;
    private Rect sliderRect;

    private Rect pointCloseRect;
    private Rect pointOpenRect;
    private Rect balloonRect;
    private Rect speedRect;
    private Rect plusRect;
    private Rect minusRect;

    /**
     * Vertical distance between adjacent steps, set by layoutRects; step 0 sits at
     * sliderRect.bottom and higher steps move up the track.
     */
    private double pixelsPerStep;

    /**
     * True while a knob drag is in progress; it chooses between the balloon and the closed point
     * in drawFrame, and it gates ACTION_MOVE handling.
     */
    private boolean balloonVisible;
    private int verticalMargin;

    private int scaleRadius;
    private int lastSpeedIndex;
    private Timer timer;

    private ArrayList<Bitmap> speedBitmaps;
    /**
     * Current step, kept within 0 to speedBitmaps.size()-1 by the clamps in touch handling;
     * indexes 0 to 19 hold the m-labels and 20 to 39 hold the others.
     */
    private int speedIndex;

    private Bitmap currentSpeedBitmap;
    private Rect currentSpeedRect;

    /**
     * Six animation frames followed by their six mirrored copies, built in initialize; drawFrame
     * adds size()/2 to figureFrame for steps below 20.
     */
    ArrayList<Bitmap> figureBitmaps;
    private Rect figureRect;
    /**
     * Must stay below half the list size, because drawFrame adds size()/2 to it for the lower
     * steps.
     */
    int figureFrame = 0;

    /**
     * Set on a down over the plus or minus area and consumed by the matching up, which applies one
     * step.
     */
    private boolean plusPressed;
    private boolean minusPressed;

    /**
     * Decodes a drawable and scales it, with filtering, to the pixel sizes of two dimension
     * resources; the layout code reads the result's getWidth and getHeight as those sizes.
     */
    private Bitmap loadScaledBitmap(int resourceId, int widthId, int heightId) {
        int width = AppUtils.getPixelSize(context, widthId);
        int height = AppUtils.getPixelSize(context, heightId);
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId), width,
                height, true);
    }

    /**
     * Moves only the vertical bounds of the knob, balloon, figure and label rects to the current
     * step; horizontal bounds stay as layoutRects set them. Example: sliderRect.bottom 500,
     * pixelsPerStep 10 and step 29 put the knob centre at 210.
     */
    private void updateRects() {
        pointCloseRect.top = (int) (sliderRect.bottom - speedIndex * pixelsPerStep - pointCloseBitmap.getHeight() / 2);
        pointCloseRect.bottom = (int) (sliderRect.bottom - speedIndex * pixelsPerStep + pointCloseBitmap.getHeight() / 2);

        pointOpenRect.top = (int) (sliderRect.bottom - speedIndex * pixelsPerStep - pointOpenBitmap.getHeight() / 2);
        pointOpenRect.bottom = (int) (sliderRect.bottom - speedIndex * pixelsPerStep + pointOpenBitmap.getHeight() / 2);


        balloonRect.top = pointCloseRect.centerY() - balloonBitmap.getHeight() / 2;
        balloonRect.bottom = pointCloseRect.centerY() + balloonBitmap.getHeight() / 2;

        figureRect.top = balloonRect.top + balloonOffsetY;
        figureRect.bottom = balloonRect.bottom -  balloonOffsetY;


        // Each label is centred on the balloon using its own height.
        currentSpeedBitmap = speedBitmaps.get(speedIndex);
        currentSpeedRect.top = balloonRect.centerY() - currentSpeedBitmap.getHeight() / 2;
        currentSpeedRect.bottom = balloonRect.centerY() + currentSpeedBitmap.getHeight() / 2;


    }

    /**
     * Shared by all three constructors: it builds the paints, loads and scales the images, and
     * reads margins from dimension resources. It does no layout, because sizes come later from the
     * surface.
     */
    private void initialize(Context context) {
        this.context = context;

        balloonVisible = false;

        // Registers this view for its own surface callbacks, which drive layout and the first
        // draw.
        setSurfaceTextureListener(this);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);

        trackPaint = new Paint();
        trackPaint.setColor(Color.argb(255, 164, 167, 173));
        trackPaint.setAntiAlias(true);

        accentPaint = new Paint();
        accentPaint.setColor(Color.argb(255, 215, 255, 27));
        accentPaint.setAntiAlias(true);

        baseBitmap = loadScaledBitmap(R.drawable.slider_base, R.dimen.edit_slider_base_w, R.dimen.edit_slider_base_h);
        // Unlike the other slider parts, this image is decoded without scaling, so speedRect uses
        // its raw decoded size.
        speedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed);

        speedBitmap.getHeight();
        pointCloseBitmap = loadScaledBitmap(R.drawable.slider_point_close, R.dimen.edit_slider_point_close_w,
                R.dimen.edit_slider_point_close_h);
        plusBitmap = loadScaledBitmap(R.drawable.slider_plus_nr, R.dimen.edit_slider_plus_w, R.dimen.edit_slider_plus_h);
        minusBitmap = loadScaledBitmap(R.drawable.slider_minus_nr, R.dimen.edit_slider_minus_w,
                R.dimen.edit_slider_minus_h);
        balloonBitmap = loadScaledBitmap(R.drawable.slider_balloon_speed, R.dimen.edit_slider_balloon_w,
                R.dimen.edit_slider_balloon_h);
        pointOpenBitmap = loadScaledBitmap(R.drawable.slider_point_open, R.dimen.edit_slider_point_open_w,
                R.dimen.edit_slider_point_open_h);

        // Forty labels in slider order: index 0 is m20, 19 is m01, 20 is 01 and 39 is 20. Their
        // count sets the number of steps and pixelsPerStep.
        speedBitmaps = new ArrayList<Bitmap>();
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m20));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m19));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m18));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m17));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m16));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m15));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m14));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m13));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m12));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m11));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m10));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m09));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m08));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m07));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m06));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m05));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m04));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m03));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m02));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_m01));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_01));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_02));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_03));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_04));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_05));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_06));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_07));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_08));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_09));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_10));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_11));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_12));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_13));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_14));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_15));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_16));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_17));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_18));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_19));
        speedBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_speed_20));

        // Initial step; in the table above it selects the 10 label.
        speedIndex = 29;
        currentSpeedBitmap = speedBitmaps.get(speedIndex);

        figureBitmaps = new ArrayList<Bitmap>();
        figureBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_figure_speed1));
        figureBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_figure_speed2));
        figureBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_figure_speed3));
        figureBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_figure_speed4));
        figureBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_figure_speed5));
        figureBitmaps.add(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.slider_figure_speed6));

        Matrix mtx = new Matrix();
        // A -1 x-scale flips each copy horizontally.
        mtx.preScale(-1, 1);

        // The size of frame 0 is used for every frame, so each frame must be at least this large
        // or createBitmap throws.
        int w = figureBitmaps.get(0).getWidth();
        int h = figureBitmaps.get(0).getHeight();

        // Append horizontally mirrored copies of every figure frame
        int len = figureBitmaps.size();
        // len is read before the loop because the loop appends to the same list; checking size()
        // on each pass would keep mirroring the new copies and never end.
        for(int i = 0; i < len; i++){
            Bitmap image = figureBitmaps.get(i);
            Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, w, h, mtx, false);
            figureBitmaps.add(bitmap);
        }

        balloonIconMarginLeft = AppUtils.getPixelSize(context, R.dimen.edit_balloon_icon_margin_left);
        // Half the extra height the balloon has over a figure frame; updateRects insets figureRect
        // by this amount at top and bottom to centre the figure vertically.
        balloonOffsetY =  (balloonBitmap.getHeight() - figureBitmaps.get(0).getHeight())/2;

        verticalMargin = AppUtils.getPixelSize(context, R.dimen.edit_slider_vertical_margin);

        scaleRadius = AppUtils.getPixelSize(context, R.dimen.edit_scale_radius);

        // Starts equal to speedIndex so that notifyListener treats the initial step as already
        // reported.
        lastSpeedIndex = speedIndex;

    }

    public ObjectSpeedFaderView(Context context) {
        super(context);
        initialize(context);
    }

    public ObjectSpeedFaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ObjectSpeedFaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Reports a change when the step differs from the last reported one or when the gesture ends.
     * Otherwise it calls onValueUnchanged. lastSpeedIndex advances only when a change is reported.
     */
    private void notifyListener(boolean isDragEnd) {
        if (listener != null) {
            if( speedIndex != lastSpeedIndex || isDragEnd){
                listener.onFaderChanged(speedIndex, 0, isDragEnd);
                lastSpeedIndex = speedIndex;
            } else {
                listener.onValueUnchanged();
            }

        }
    }

    /**
     * Replaces any running Timer with a new one that runs SpeedTimerTask after one interval and
     * then every interval. The interval shrinks as the step moves away from the middle: step 29
     * gives 1000/9 = 111 ms, steps 20 and 21 give 1000 ms, and step 0 gives 1000/21 = 47 ms. For
     * steps 0 to 39 the divisor is never zero.
     */
    private void restartTimer(){
        // Cancelling first keeps at most one timer running for this view.
        if (timer != null){
            timer.cancel();
            timer = null;
        }

        int timerInterval = 1000/( speedIndex > 20 ? speedIndex - 20 : 21 - speedIndex) ;
        timer = new Timer();
        timer.schedule(new SpeedTimerTask(this), timerInterval, timerInterval);
    }

    /**
     * Builds every rect from scratch. The base is centred vertically on the screen, not the view,
     * and right-aligned with a margin. Plus sits at the top of the base, minus at its bottom, and
     * the track fills the gap between them, less half the scale radius and a margin at each end.
     */
    private void layoutRects(int width) {
        int[] xy = new int[2];
        getLocationOnScreen(xy);

        int screenHeight = AppUtils.getScreenSize(context).height;

        int totalWidth = baseBitmap.getWidth();
        int totalHeight = baseBitmap.getHeight();

        // Subtracting the view's screen y converts to view coordinates. Example: screen 1920, base
        // 800 and a view top of 200 on screen give top 360.
        int top = (screenHeight - totalHeight) / 2 - xy[1];
        int left = width - totalWidth - AppUtils.getPixelSize(getContext(), R.dimen.edit_slider_right_margin);
        int right = left + totalWidth;
        int bottom = top + totalHeight;
        baseRect = new Rect(left, top, right, bottom);

        // Plus

        top = baseRect.top;
        left = baseRect.left;
        right = baseRect.right;
        bottom = top + plusBitmap.getHeight();
        plusRect = new Rect(left, top, right, bottom);

        // Minus

        top = baseRect.bottom - minusBitmap.getHeight();
        left = baseRect.left;
        right = baseRect.right;
        bottom = baseRect.bottom;
        minusRect = new Rect(left, top, right, bottom);

        // Slider

        top = plusRect.bottom + scaleRadius/2 + verticalMargin;
        bottom = minusRect.top - scaleRadius/2 - verticalMargin;
        sliderRect = new Rect(left, top, right, bottom);

        // Steps run from 0 to size()-1, so the track splits into size()-1 gaps; a 390 px track
        // gives 10 px per step.
        pixelsPerStep = sliderRect.height() / (double) (speedBitmaps.size() - 1);

        int delta = (int) (pixelsPerStep * speedIndex);


        top = sliderRect.bottom - delta - pointCloseBitmap.getHeight() / 2;
        left = baseRect.left;
        // The closed point hugs the left edge of the base, and the open point hugs its right edge.
        right = baseRect.left + pointCloseBitmap.getWidth();
        bottom = sliderRect.bottom - delta + pointCloseBitmap.getHeight() / 2;
        pointCloseRect = new Rect(left, top, right, bottom);

        left = sliderRect.centerX() - speedBitmap.getWidth() / 2;
        top = sliderRect.centerY() - speedBitmap.getHeight() / 2;
        right = sliderRect.centerX() + speedBitmap.getWidth() / 2;
        bottom = sliderRect.centerY() + speedBitmap.getHeight() / 2;
        speedRect = new Rect(left, top, right, bottom);

        // Point open

        left = baseRect.right - pointOpenBitmap.getWidth();
        top = sliderRect.bottom - delta - pointOpenBitmap.getHeight() / 2;
        right = baseRect.right;
        bottom = sliderRect.bottom - delta + pointOpenBitmap.getHeight() / 2;
        pointOpenRect = new Rect(left, top, right, bottom);

        // Balloon

        left = pointOpenRect.left - balloonBitmap.getWidth() + balloonIconMarginLeft;
        top = pointCloseRect.centerY() - balloonBitmap.getHeight() / 2;
        right = pointOpenRect.left + balloonIconMarginLeft;
        bottom = pointCloseRect.centerY() + balloonBitmap.getHeight() / 2;
        balloonRect = new Rect(left, top, right, bottom);

        // Figure

        left = balloonRect.left + balloonIconMarginLeft;
        top = balloonRect.centerY() - currentSpeedBitmap.getHeight() / 2;
        right = balloonRect.left + balloonIconMarginLeft + figureBitmaps.get(0).getWidth();
        bottom = balloonRect.centerY() + currentSpeedBitmap.getHeight() / 2;
        figureRect = new Rect(left, top, right, bottom);


        // Speed

        left = figureRect.right;
        top = balloonRect.centerY() - currentSpeedBitmap.getHeight() / 2;
        right = figureRect.right + currentSpeedBitmap.getWidth();
        bottom = balloonRect.centerY() + currentSpeedBitmap.getHeight() / 2;
        currentSpeedRect = new Rect(left, top, right, bottom);
    }

    @Override
    protected final synchronized void drawFrame(int a) {
        alpha = a;

        Canvas canvas = lockCanvas();

        if (canvas == null) {
            unlockCanvasAndPost(canvas);
            return;
        }

        try {
            // CLEAR mode wipes the previous frame to transparent, so parts that moved leave no
            // trail.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Every bitmap is drawn with paint, so its alpha alone sets the fade.
            paint.setAlpha(alpha);

            canvas.drawBitmap(baseBitmap, null, baseRect, paint);
            canvas.drawBitmap(speedBitmap, null, speedRect, paint);
            canvas.drawBitmap(plusBitmap, null, plusRect, paint);
            canvas.drawBitmap(minusBitmap, null, minusRect, paint);

            trackPaint.setAlpha(alpha);
            accentPaint.setAlpha(alpha);

            if (balloonVisible) {
                // Draw pointer
                canvas.drawBitmap(balloonBitmap, null, balloonRect, paint);
                canvas.drawBitmap(pointOpenBitmap, null, pointOpenRect, paint);

                canvas.drawBitmap(currentSpeedBitmap, null, currentSpeedRect, paint);
                // Steps 20 and up use the original frames; lower steps use the mirrored half,
                // offset by size()/2, which is 6.
                if( speedIndex >= 20){
                    canvas.drawBitmap(figureBitmaps.get(figureFrame), null, figureRect, paint);
                }else{
                    canvas.drawBitmap(figureBitmaps.get(figureFrame + figureBitmaps.size()/2), null, figureRect, paint);
                }


            } else {
                canvas.drawBitmap(pointCloseBitmap, null, pointCloseRect, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posting in finally hands the canvas back even when a draw throws.
            unlockCanvasAndPost(canvas);
        }
    }

    public final void setListener(FaderCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        layoutRects(width);
        drawFrame(alpha);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Every rect is rebuilt for the new width.
        layoutRects(width);
        drawFrame(alpha);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        int x = (int) event.getX();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This equals baseRect.left, and x has no right bound in the tests below.
            int left = baseRect.centerX() - baseBitmap.getWidth() / 2;

            // The knob band is the vertical span of the closed point; touching it opens the
            // balloon, snaps the rects to the current step and starts the timer.
            if (left <= x && pointCloseRect.top <= y && y <= pointCloseRect.bottom) {
                listener.setObjectCountMode();
                balloonVisible = true;
                updateRects();

                restartTimer();

            } else if (left <= x && plusRect.top <= y && y <= plusRect.bottom ) {
                // Plus and minus only mark the press here; the step changes on release.
                plusPressed = true;
                updateRects();

                restartTimer();

            } else if (left <= x && minusRect.top <= y && y <= minusRect.bottom) {
                minusPressed = true;
                updateRects();

                restartTimer();

            } else {
                return false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves are ignored unless a knob drag began, so a press on plus or minus cannot slide
            // the knob.
            if (!balloonVisible)
                return false;

            int prevSpeedIndex = speedIndex;

            // Converts the distance above the track bottom into the nearest step. Example: bottom
            // 500, y 345 and pixelsPerStep 10 give 15.5, which rounds to 16. A finger below the
            // track gives a negative value and one far above gives more than 39; the clamp maps
            // these to 0 and 39.
            int snappedY = (int) Math.round((sliderRect.bottom - y) / pixelsPerStep);

            speedIndex = Math.min(Math.max(snappedY, 0), speedBitmaps.size() - 1);
            updateRects();

            // The timer rate and the listener change only when the step does, so moves within one
            // step cost only a redraw.
            if( prevSpeedIndex != speedIndex){
                restartTimer();
                notifyListener(false);
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (balloonVisible) {
                // Sends the final step flagged as the drag end, which forces a report even when the
                // step did not change.
                notifyListener(true);
                balloonVisible = false;

            } else if (plusPressed) {
                // One step per release, clamped to the last step; notifyListener(true) reports the
                // step even when the clamp left it unchanged.
                speedIndex += 1;
                speedIndex = Math.min(speedIndex, speedBitmaps.size() - 1);
                updateRects();
                notifyListener(true);
                plusPressed = false;
            } else if (minusPressed) {
                speedIndex -= 1;
                speedIndex = Math.max(speedIndex, 0);
                updateRects();
                notifyListener(true);
                minusPressed = false;

            } else {
                return false;
            }
            // stop timer
            if(timer != null){
                timer.cancel();
                timer = null;
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A gesture taken over by a parent ends a drag as a release does, and drops a press.
            if (balloonVisible) {
                notifyListener(true);
            }
            balloonVisible = false;
            plusPressed = false;
            minusPressed = false;
            // Brings the vertical rects back in line with the step after the state reset.
            updateRects();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        drawFrame(alpha);
        return true;
    }
}
