/*
 * Draws a seek bar on a SurfaceView: a grey line across the view and a thumb bitmap placed at
 * positionMs over durationMs. The constructor loads the normal and pressed thumbs and installs the
 * touch listener. onSizeChanged sets barRect, which drawPosition needs before a draw can place
 * anything. setDuration redraws at once, while setPosition only stores the time, so callers follow
 * it with redraw.
 */
package com.draratro.motionshot.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.draratro.motionshot.R;

/**
 * Seek bar over the video's time: a track and a thumb at the position, pressed while dragged.
 */
public class DecodeSeekView extends SurfaceView {

    public interface SeekCallback {
        void onSeekStart();

        void onSeekChanged(int percent, boolean fromUser);

        void onSeekEnd(int percent);
    }

    SeekCallback seekCallback;
    Bitmap normalThumb;
    Bitmap pressedThumb;
    Bitmap currentThumb;
    Rect barRect = new Rect();
    long durationMs;
    int positionMs;

    public DecodeSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_point_close);
        pressedThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_point_open);
        currentThumb = normalThumb;
        getHolder().setFormat(-2);
        setOnTouchListener(new DecodeSeekTouchListener(this));
    }

    public final void setSeekCallback(SeekCallback callback) {
        seekCallback = callback;
    }

    public final void setDuration(long durationMs) {
        this.durationMs = durationMs;
        redraw();
    }

    public final void setPosition(int positionMs) {
        this.positionMs = positionMs;
    }

    public final void redraw() {
        drawPosition(positionMs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar is inset by half the pressed thumb's width at each end so that a centred thumb
        // stays inside the view: a 400 px view with a 40 px thumb gives a bar from 20 to 380. The
        // max keeps the bar at least 1 px wide when the view is narrower than the thumb.
        int half = pressedThumb.getWidth() / 2;
        barRect.set(half, 0, Math.max(half + 1, w - half), h);
    }

    final void drawPosition(int positionMs) {
        // lockCanvas returns null while the surface does not exist yet, and the draw is then
        // skipped.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        // The surface keeps its previous content, so it is cleared before each draw or old thumbs
        // would stay visible.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(barRect.height() / 6f);
        float y = barRect.exactCenterY();
        canvas.drawLine(barRect.left, y, barRect.right, y, paint);
        // With the bar from 20 to 380, a position of 1500 ms in a 3000 ms video gives 20 + 360 *
        // 0.5 = 200. A position past the duration pins the thumb at the right end, and a zero
        // duration leaves it at the left.
        float x = barRect.left + (durationMs > 0 ? barRect.width() * Math.min(1f, (float) positionMs / durationMs) : 0);
        canvas.drawBitmap(currentThumb, x - currentThumb.getWidth() / 2f, y - currentThumb.getHeight() / 2f, null);
        getHolder().unlockCanvasAndPost(canvas);
    }
}
