/*
 * Draws a vertical index picker on a TextureView: a base image with plus and minus buttons at its
 * ends, a column of dots (one per number image), and a pointer at the selected index. Surface
 * callbacks run layoutRects, which places every Rect in view coordinates from the bitmap sizes,
 * and then drawFrame paints them. Touches change selectedIndex, updatePositions moves the pointer,
 * balloon, figure and number vertically, and notifyValueChanged reports to the FaderCallback.
 * Index 0 is the top of the track, and plus moves toward it. layoutRects must run before
 * updatePositions, touch handling or getCenterX, because the Rects are created there.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.record.RecordMode;

import java.util.ArrayList;

/**
 * 数値を選択する縦型フェーダー
 */
public class ObjectVolumeFaderView extends BaseSliderView implements
        TextureView.SurfaceTextureListener {
    /**
     * 背景を透過させるクリア色
     */
    private static final int BACKGROUND_COLOR = Color.TRANSPARENT;

    /**
     * Full opacity for the dot colors built with Color.argb.
     */
    private static final int ALPHA_MAX = 0xFF;
    /**
     * Initial color of basePaint, which drawFrame uses for every bitmap, resetting its alpha each
     * frame.
     */
    private static final int BASE_COLOR = 0xFFD7FF1B;

    /**
     * Pixel offsets from dimension resources that place the figure and number inside the balloon;
     * they are read once in init.
     */
    private int balloonIconMarginLeft;
    private int balloonIconMarginTop;
    private int balloonNumMarginTop;
    /**
     * Dot radius; half of it, plus sliderVerticalMargin, is kept clear between each button and the
     * nearest track end.
     */
    private int scaleRadius;
    private int sliderVerticalMargin;

    /**
     * Vertical distance between neighbouring indices: the track height divided by one less than
     * the number count, so index 0 sits on trackRect.top and the last index on trackRect.bottom.
     */
    private double stepHeight;

    private Bitmap baseBitmap;
    private Bitmap plusBitmap;
    private Bitmap minusBitmap;
    private Bitmap pointCloseBitmap;
    private Bitmap pointOpenBitmap;
    private Bitmap balloonBitmap;
    private Bitmap offscreenBuffer;
    protected Bitmap figureBitmap;
    protected Bitmap currentNumberBitmap;
    /**
     * Number images in track order, index 0 at the top; its size sets how many indices can be
     * selected.
     */
    protected ArrayList numberBitmaps;

    private Context context;
    private Paint activeDotPaint;
    private Paint inactiveDotPaint;
    private Paint basePaint;

    /**
     * Every Rect is created by layoutRects in view coordinates and stays null until the surface
     * first becomes available.
     */
    private Rect baseRect;
    private Rect plusRect;
    private Rect minusRect;
    private Rect pointCloseRect;
    private Rect pointOpenRect;
    private Rect balloonRect;
    private Rect figureRect;
    private Rect numberRect;
    private Rect trackRect;

    /**
     * Which control the current gesture started on; set on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean plusPressed;
    private boolean minusPressed;
    private boolean balloonDragging;
    /**
     * Index last passed to onFaderChanged, so notifyValueChanged can tell a real change from a
     * repeat.
     */
    private int lastNotifiedIndex;
    /**
     * Position on the track, from 0 at the top to numberBitmaps.size() - 1 at the bottom; it
     * starts at 2.
     */
    protected int selectedIndex;

    public ObjectVolumeFaderView(Context context) {
        super(context);
        init(context);
    }

    public ObjectVolumeFaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ObjectVolumeFaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * リスナへ現在の位置を通知する。
     */
    private void notifyValueChanged(boolean isDragEnd) {
        if (listener != null) {
            // A drag end always goes to onFaderChanged so the listener sees the final index;
            // otherwise an index equal to the last report goes to onValueUnchanged. Example: start
            // at 2, drag to 3, back to 2, then release gives onFaderChanged(3, false), (2, false),
            // (2, true).
            if (selectedIndex != lastNotifiedIndex || isDragEnd) {
                listener.onFaderChanged(selectedIndex, 0.0, isDragEnd);
                lastNotifiedIndex = selectedIndex;
            } else {
                listener.onValueUnchanged();
            }
        }
    }

    /**
     * Moves only the tops and bottoms of the pointer, balloon, figure and number Rects, keeping
     * the horizontal edges from layoutRects. It also swaps currentNumberBitmap, so selectedIndex
     * must lie within numberBitmaps. Example: stepHeight 40, trackRect.top 100, index 3 and a 30
     * px pointer give a pointer top of 120 + 100 - 15 = 205.
     */
    private void updatePositions() {
        // ポインターの移動
        pointCloseRect.top = (int) (selectedIndex * stepHeight + trackRect.top - pointCloseBitmap
                .getHeight() / 2);
        pointCloseRect.bottom = (int) (selectedIndex * stepHeight + trackRect.top + (pointCloseBitmap
                .getHeight() / 2));
        pointOpenRect.top = (int) (selectedIndex * stepHeight + trackRect.top - pointOpenBitmap
                .getHeight() / 2);
        pointOpenRect.bottom = (int) (selectedIndex * stepHeight + trackRect.top + (pointOpenBitmap
                .getHeight() / 2));

        // バルーンの移動
        balloonRect.top = pointCloseRect.centerY() - balloonBitmap.getHeight() / 2;
        balloonRect.bottom = pointCloseRect.centerY() + balloonBitmap.getHeight() / 2;
        // 人物の移動
        figureRect.top = balloonRect.top + balloonIconMarginTop;
        figureRect.bottom = balloonRect.bottom - balloonIconMarginTop;
        // 数字の移動
        currentNumberBitmap = (Bitmap) numberBitmaps.get(selectedIndex);
        numberRect.top = figureRect.top + balloonNumMarginTop;
        numberRect.bottom = numberRect.top + currentNumberBitmap.getHeight();
    }

    /**
     * @param w 画面の幅
     */
    private void layoutRects(int w) {
        int width = baseBitmap.getWidth();
        int height = baseBitmap.getHeight();

        // Layout ベース が画面上に一意の Rect を持つ。
        int location[] = new int[2];
        getLocationOnScreen(location);
        int screenHeight = AppUtils.getScreenSize(context).height;
        // Centers the base vertically on the screen, then subtracts the view's own screen y to get
        // view coordinates. Example: a 1920 px screen, a 600 px base and a view at y 100 give top
        // (1920 - 600) / 2 - 100 = 560.
        int top = (screenHeight - height) / 2 - location[1];

        // Right-aligns the base within the view width w, inset by the right-margin dimension.
        int left = w - width - AppUtils.getPixelSize(getContext(), R.dimen.edit_slider_right_margin);
        int bottom = top + height;
        baseRect = new Rect(left, top, left + width, bottom);

        // 移動ボタン
        height = plusBitmap.getHeight();
        plusRect = new Rect(baseRect.left, baseRect.top, baseRect.right, baseRect.top + height);
        height = minusBitmap.getHeight();
        minusRect = new Rect(baseRect.left, baseRect.bottom - height, baseRect.right,
                baseRect.bottom);

        // Each track end keeps half a dot radius plus the vertical margin clear of its button, so
        // the end dots stay off the buttons.
        top = plusRect.bottom + scaleRadius / 2 + sliderVerticalMargin;
        bottom = minusRect.top - scaleRadius / 2 - sliderVerticalMargin;
        trackRect = new Rect(left, top, left + width, bottom);
        // Example: 12 number images and a 440 px track give 11 intervals of 40 px, and the initial
        // index 2 gives an offset of 80.
        stepHeight = (double) trackRect.height() / (numberBitmaps.size() - 1);
        int offset = (int) (stepHeight * selectedIndex);

        // ポインターとバルーン
        width = pointCloseBitmap.getWidth();
        height = pointCloseBitmap.getHeight();
        // The closed pointer is left-aligned with the base and centered vertically on the selected
        // dot row.
        top = trackRect.top + offset - height / 2;
        bottom = trackRect.top + offset + height / 2;
        pointCloseRect = new Rect(left, top, left + width, bottom);

        // The open pointer is right-aligned with the base; width and height are reused below as
        // its right and bottom coordinates.
        left = baseRect.right - pointOpenBitmap.getWidth();
        top = trackRect.top + offset - pointOpenBitmap.getHeight() / 2;
        width = baseRect.right;
        height = trackRect.top + offset + pointOpenBitmap.getHeight() / 2;
        pointOpenRect = new Rect(left, top, width, height);

        // The balloon sits left of the open pointer, overlapping it by balloonIconMarginLeft, and
        // is centered on the same row as the closed pointer.
        left = pointOpenRect.left - balloonBitmap.getWidth() + balloonIconMarginLeft;
        top = pointCloseRect.centerY() - balloonBitmap.getHeight() / 2;
        width = pointOpenRect.left + balloonIconMarginLeft;
        height = pointCloseRect.centerY() + balloonBitmap.getHeight() / 2;
        balloonRect = new Rect(left, top, width, height);

        left = balloonRect.left + balloonIconMarginLeft;
        top = balloonRect.top + balloonIconMarginTop;
        int right = balloonRect.left + balloonIconMarginLeft + figureBitmap.getWidth();
        int bm = balloonRect.top + balloonIconMarginTop + figureBitmap.getHeight();
        figureRect = new Rect(left, top, right, bm);

        // The number image starts at the figure's right edge, lowered by balloonNumMarginTop; its
        // size comes from currentNumberBitmap, which loadNumberBitmaps sets before any layout.
        left = figureRect.right;
        top = figureRect.top + balloonNumMarginTop;
        right = figureRect.right + currentNumberBitmap.getWidth();
        bm = figureRect.top + currentNumberBitmap.getHeight() + balloonNumMarginTop;
        numberRect = new Rect(left, top, right, bm);
    }

    /**
     * Builds a table from EffectType ordinal to the case number that setFigureType switches on,
     * once, and caches it in animationIndexMap. Types not set here keep 0 and reach the default
     * case. Each store catches NoSuchFieldError, so a constant absent at run time leaves its slot
     * at 0 instead of failing.
     */
    private static int[] getAnimationIndexMap() {
        if (animationIndexMap != null) {
            return animationIndexMap;
        }
        int[] indexMap = new int[EffectType.values().length];
        try {
            indexMap[EffectType.ANIMATION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.DISAPPEAR.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.FADEANIM.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.FADEIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.FADEOUT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.GRID.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.LOOPANIM.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.STRIPE_H.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[EffectType.STRIPE_V.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        animationIndexMap = indexMap;
        return indexMap;
    }

    /**
     * 指定された ResourceId のbitmap を読み込み、width,heightの大きさに自動調整する
     * 
     * @param resId Bitmap のリソースID
     * @param widthResId 幅のリソースID
     * @param heightResId 高さのリソースID
     * @return 拡大縮小した Bitmap
     */
    protected final Bitmap loadScaledBitmap(int resId, int widthResId, int heightResId) {
        int width = AppUtils.getPixelSize(context, widthResId);
        int height = AppUtils.getPixelSize(context, heightResId);
        // The decoded image is stretched to exactly the width and height from the dimension
        // resources, whatever its aspect ratio; filtering smooths the resize.
        return Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), resId), width, height, true);
    }

    /**
     * 数字のbitmapを読み込む。
     */
    protected void loadNumberBitmaps() {
        // Images are added from slider_number_12 down to slider_number_1, so index 0 at the top of
        // the track shows the 12 image; the number of adds sets the number of track positions.
        numberBitmaps
                .add(loadScaledBitmap(R.drawable.slider_number_12, R.dimen.edit_slider_number_w,
                        R.dimen.edit_slider_number_h));
        numberBitmaps
                .add(loadScaledBitmap(R.drawable.slider_number_11, R.dimen.edit_slider_number_w,
                        R.dimen.edit_slider_number_h));
        numberBitmaps
                .add(loadScaledBitmap(R.drawable.slider_number_10, R.dimen.edit_slider_number_w,
                        R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_9, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_8, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_7, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_6, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_5, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_4, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_3, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_2, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_1, R.dimen.edit_slider_number_w,
                R.dimen.edit_slider_number_h));
        // Index 2, the selectedIndex that init sets; updatePositions later replaces this with the
        // selected image. layoutRects uses only its width.
        currentNumberBitmap = (Bitmap) numberBitmaps.get(2);
    }

    /**
     * Stores alpha so that later redraws from surface callbacks and touches reuse it. It is
     * synchronized, so calls on this view cannot interleave between lockCanvas and
     * unlockCanvasAndPost.
     */
    @Override
    protected final synchronized void drawFrame(int alpha) {
        this.alpha = alpha;
        Canvas canvas = null;
        canvas = lockCanvas();
        if (canvas == null)
            unlockCanvasAndPost(canvas);
        else {
            try {
                // canvasをバックグランドカラーと画像で透過
                canvas.drawColor(BACKGROUND_COLOR, PorterDuff.Mode.CLEAR);
                // Every bitmap shares basePaint, so this one alpha fades the whole control
                // together.
                basePaint.setAlpha(this.alpha);
                canvas.drawBitmap(baseBitmap, null, baseRect, basePaint);
                canvas.drawBitmap(plusBitmap, null, plusRect, basePaint);
                canvas.drawBitmap(minusBitmap, null, minusRect, basePaint);

                // トラックライン
                double ypos = trackRect.top;
                activeDotPaint.setAlpha(this.alpha);
                inactiveDotPaint.setAlpha(this.alpha);
                // Draws one dot per index, stepping down from trackRect.top by stepHeight. Dots
                // above the selection use activeDotPaint and those below use inactiveDotPaint; the
                // selected slot is left empty for the pointer.
                for (int i = 0; i < numberBitmaps.size(); i++) {
                    if (i < selectedIndex) {
                        canvas.drawCircle(baseRect.centerX(), (int) ypos, scaleRadius,
                                activeDotPaint);
                    } else if (i > selectedIndex) {
                        canvas.drawCircle(baseRect.centerX(), (int) ypos, scaleRadius,
                                inactiveDotPaint);
                        
                    }
                    ypos += stepHeight;
                }

                // While dragging, the pointer opens into the balloon with the figure and current
                // number; otherwise only the closed pointer is drawn.
                if (balloonDragging) {
                    canvas.drawBitmap(balloonBitmap, null, balloonRect, basePaint);
                    canvas.drawBitmap(pointOpenBitmap, null, pointOpenRect, basePaint);
                    canvas.drawBitmap(figureBitmap, null, figureRect, basePaint);
                    canvas.drawBitmap(currentNumberBitmap, null, numberRect, basePaint);
                } else {
                    canvas.drawBitmap(pointCloseBitmap, null, pointCloseRect, basePaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Posted in finally so the canvas is unlocked even when drawing throws; errors are
                // only printed.
                unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Loads every bitmap and size once. numberBitmaps is created before loadNumberBitmaps fills
     * it, and selectedIndex 2 matches the image loadNumberBitmaps picks. lastNotifiedIndex starts
     * equal to it, so nothing counts as changed before the first move. The Rects stay null until
     * the surface callbacks run layoutRects.
     */
    protected final void init(Context context) {
        this.context = context;
        balloonDragging = false;
        // The surface callbacks drive the layout and the first frame.
        setSurfaceTextureListener(this);

        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setColor(BASE_COLOR);

        activeDotPaint = new Paint();
        // Grey for the dots above the selected index.
        activeDotPaint.setColor(Color.argb(ALPHA_MAX, 164, 167, 173));
        activeDotPaint.setAntiAlias(true);
        
        inactiveDotPaint = new Paint();
        // Same RGB as BASE_COLOR (0xD7FF1B), used for the dots below the selected index.
        inactiveDotPaint.setColor(Color.argb(ALPHA_MAX, 215, 255, 27));
        inactiveDotPaint.setAntiAlias(true);

        baseBitmap = loadScaledBitmap(R.drawable.slider_base, R.dimen.edit_slider_base_w,
                R.dimen.edit_slider_base_h);
        pointCloseBitmap = loadScaledBitmap(R.drawable.slider_point_close,
                R.dimen.edit_slider_point_close_w, R.dimen.edit_slider_point_close_h);

        plusBitmap = loadScaledBitmap(R.drawable.slider_plus_nr, R.dimen.edit_slider_plus_w,
                R.dimen.edit_slider_plus_h);
        minusBitmap = loadScaledBitmap(R.drawable.slider_minus_nr, R.dimen.edit_slider_minus_w,
                R.dimen.edit_slider_minus_h);

        balloonBitmap = loadScaledBitmap(R.drawable.slider_balloon, R.dimen.edit_slider_balloon_w,
                R.dimen.edit_slider_balloon_h);

        pointOpenBitmap = loadScaledBitmap(R.drawable.slider_point_open,
                R.dimen.edit_slider_point_open_w, R.dimen.edit_slider_point_open_h);
        figureBitmap = loadScaledBitmap(R.drawable.slider_figure_standard,
                R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

        // バルーン内のアイコンのマージン
        balloonIconMarginLeft = AppUtils
                .getPixelSize(this.context, R.dimen.edit_balloon_icon_margin_left);
        balloonIconMarginTop = AppUtils.getPixelSize(this.context,
                R.dimen.edit_balloon_icon_margin_top);
        balloonNumMarginTop = AppUtils.getPixelSize(this.context,
                R.dimen.edit_balloon_num_margin_top);
        numberBitmaps = new ArrayList();
        loadNumberBitmaps();
        //目盛りの大きさ
        scaleRadius = AppUtils.getPixelSize(this.context, R.dimen.edit_scale_radius);
        sliderVerticalMargin = AppUtils.getPixelSize(this.context, R.dimen.edit_slider_vertical_margin);
        selectedIndex = 2;
        lastNotifiedIndex = selectedIndex;

        // オフスクリーンバックバッファ生成
        offscreenBuffer = Bitmap.createBitmap(
                balloonBitmap.getWidth(),
                balloonBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        new Canvas(offscreenBuffer);
    }

    /**
     * Replaces the figure inside the balloon according to the effect type. The old bitmap is
     * recycled first, then the case number from getAnimationIndexMap picks the image; cases 1, 0,
     * 4, 5 and 6 (NORMAL, unmapped, STRIPE_V, STRIPE_H, GRID) all get the standard figure. The new
     * image uses the same dimension resources, so figureRect still fits it on the next drawFrame.
     */
    public final void setFigureType(EffectType type) {
        if (figureBitmap != null && !figureBitmap.isRecycled())
            figureBitmap.recycle();
        switch (getAnimationIndexMap()[type.ordinal()]) {
            case 1:
            default:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_standard,
                        R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                break;
            case 2:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_fadein,
                        R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                break;
            case 3:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_fadeout,
                        R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                break;
            case 7:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_remove,
                        R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                break;
            case 8:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_animation,
                        R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                break;
            case 9:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_animation_2,
                        R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                break;
            case 10:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_animation_3,
                        R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
                break;
        }
    }

    /**
     * フェーダーの移動を通知するリスナを設定
     * 
     * @param listener 通知先
     */
    public final void setValueListener(FaderCallback listener) {
        // onTouchEvent calls setObjectCountMode on this listener when the pointer is touched, so
        // it must be set before the view takes touches.
        this.listener = listener;
    }

    /**
     * 背景色とフェーダーの画像をthemeに合わせて設定する。
     */
    public void applyTheme(RecordMode recordMode) {
        // Swaps in the tennis-named base, pointers and balloon, the plus image and grey paints;
        // the minus image and figure stay. Because the same dimension resources are used, the
        // existing Rects still fit, and the change shows on the next drawFrame.
        basePaint.setColor(0xAAAAAA);
        activeDotPaint.setColor(Color.argb(ALPHA_MAX, 164, 167, 173));
        inactiveDotPaint.setColor(Color.argb(ALPHA_MAX, 170, 170, 170));

        baseBitmap = loadScaledBitmap(R.drawable.slider_base_tennis, R.dimen.edit_slider_base_w,
                R.dimen.edit_slider_base_h);
        pointCloseBitmap = loadScaledBitmap(R.drawable.slider_point_close_tennis,
                R.dimen.edit_slider_point_close_w, R.dimen.edit_slider_point_close_h);
        plusBitmap = loadScaledBitmap(R.drawable.slider_plus_nr, R.dimen.edit_slider_plus_w,
                R.dimen.edit_slider_plus_h);
        balloonBitmap = loadScaledBitmap(R.drawable.slider_balloon_tennis,
                R.dimen.edit_slider_balloon_w, R.dimen.edit_slider_balloon_h);
        pointOpenBitmap = loadScaledBitmap(R.drawable.slider_point_open_tennis,
                R.dimen.edit_slider_point_open_w, R.dimen.edit_slider_point_open_h);
    }

    /**
     * Only valid after layoutRects, since baseRect is null before then.
     */
    public final int getCenterX() {
        return baseRect.centerX();
    }

    /**
     * Before the first layout the call returns without storing the index. The index must lie
     * within numberBitmaps because updatePositions fetches that image; no listener is notified and
     * nothing is redrawn here.
     */
    public final void setSelectedIndex(int index) {
        if (trackRect == null)
            return;
        this.selectedIndex = index;
        updatePositions();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Rects are built from the surface width before this first frame is painted.
        layoutRects(width);
        drawFrame(alpha);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A size change lays everything out again around the unchanged selectedIndex.
        layoutRects(width);
        drawFrame(alpha);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declines touches while disabled or before the surface exists, so no null Rect is read.
        if (!isEnabled() || !isAvailable()) {
            return false;
        }

        int px = (int) event.getX();
        int py = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The pointer is tested first, so it wins over a button it overlaps. Each test allows
            // 5 px left of the control, has no right bound and checks only the vertical span.
            if (baseRect.left - 5 <= px && pointCloseRect.top <= py && py <= pointCloseRect.bottom) {
            	//ポインタの上に触れた時
                listener.setObjectCountMode();
                balloonDragging = true;
            } else if (plusRect.left - 5 <= px && plusRect.top <= py && py <= plusRect.bottom) {
            	//プラスボタンを押した時
                plusPressed = true;
            } else if (minusRect.left - 5 <= px && minusRect.top <= py && py <= minusRect.bottom) {
            	//マイナスボタンを押した時
                minusPressed = true;
            } else {
                // Returning false on a down outside every control gives up the rest of this
                // gesture.
                return false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only a pointer drag follows the finger; a held button waits for the release.
            if (!balloonDragging) {
                return false;
            }

            int oldIndex = selectedIndex;
            // Takes the index nearest the finger and clamps it to the track. Example: with
            // stepHeight 40, 95 px below trackRect.top rounds 2.375 to 2, 105 px rounds 2.625 to
            // 3, and a finger above the track gives 0.
            int index = (int) Math.round((py - trackRect.top) / stepHeight);
            selectedIndex = Math.min(Math.max(index, 0), numberBitmaps.size() - 1);
            updatePositions();

            // 位置が変わった場合のみ通知
            if (oldIndex != selectedIndex)
                notifyValueChanged(false);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release ends a drag with a forced report, so the listener gets the final index even
            // when it did not change.
            if (balloonDragging) {
                notifyValueChanged(true);
                balloonDragging = false;
            } else if (plusPressed) {
                // Plus moves up toward index 0 and minus down toward the last index. Both clamp
                // and report with isDragEnd true, so a press at an end still reports the same
                // index.
                selectedIndex--;
                selectedIndex = Math.max(selectedIndex, 0);
                updatePositions();
                notifyValueChanged(true);
                plusPressed = false;
            } else if (minusPressed) {
                selectedIndex++;
                selectedIndex = Math.min(selectedIndex, numberBitmaps.size() - 1);
                updatePositions();
                notifyValueChanged(true);
                minusPressed = false;
            } else {
                // An up with no pending gesture is not consumed.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A gesture taken over by a parent ends a drag as a release does, and drops a press.
            if (balloonDragging) {
                notifyValueChanged(true);
            }
            balloonDragging = false;
            plusPressed = false;
            minusPressed = false;
        }

        // Each consumed event redraws, so the balloon appears when a drag starts and disappears on
        // release.
        drawFrame(alpha);
        return true;
    }

    /**
     * Cache for getAnimationIndexMap, filled on first use.
     */
    private static int animationIndexMap[];

}
