/*
 * Animates a looping progress indicator on a translucent SurfaceView. start decodes either the
 * normal or the tennis set of six drawables into the FrameCycler and, if no timer is running,
 * schedules an IconUpdateTask every TICK_INTERVAL (100 ms). stop cancels the timer and clears the
 * frames. drawNextFrame advances the cycler index with wrap-around, clears the canvas and
 * stretches the current bitmap over bounds, which surfaceChanged sets to the surface size; nothing
 * is drawn while timer is null, so frames appear only between start and stop.
 */
package com.draratro.motionshot.record;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.draratro.motionshot.R;

import java.util.Timer;

public class AnalyzeProgressIcon extends SurfaceView implements SurfaceHolder.Callback  {
private static final int TICK_INTERVAL = 100;
private static int[] normalFrameIds = { R.drawable.indicator_analize_01, R.drawable.indicator_analize_02,
      R.drawable.indicator_analize_03, R.drawable.indicator_analize_04,
      R.drawable.indicator_analize_05, R.drawable.indicator_analize_06 };
private static int[] tennisFrameIds = { R.drawable.indicator_analize_01_tennis, R.drawable.indicator_analize_02_tennis,
      R.drawable.indicator_analize_03_tennis, R.drawable.indicator_analize_04_tennis,
      R.drawable.indicator_analize_05_tennis, R.drawable.indicator_analize_06_tennis };
  FrameCycler frameCycler;
  Timer timer = null;
  SurfaceHolder holder;
  Rect bounds = null;

public AnalyzeProgressIcon(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public AnalyzeProgressIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AnalyzeProgressIcon(Context context) {
    super(context);
    init();
  }

  /**
   * Advances to the next frame and draws it on the surface.
   */
  static void drawNextFrame(AnalyzeProgressIcon icon) {
    // Draws only after start has created the timer and before stop has nulled it, so a tick that
    // arrives after stop leaves the surface alone.
    if (icon.timer != null) {
      FrameCycler cycler = icon.frameCycler;
      Bitmap bitmap;
      // A count of 0 means no frames are loaded; the canvas below is still cleared, leaving the
      // icon blank.
      if (cycler.count == 0) {
        bitmap = null;
      } else {
        // The index wraps: with count 6, index 5 steps to 6 and is reset to 0.
        cycler.index++;
        if (cycler.index >= cycler.count) {
          cycler.index = 0;
        }
        // Guards against count and the frame list disagreeing, so get never reads past the end of
        // the list.
        if (!cycler.frames.isEmpty() && cycler.frames.size() > cycler.index) {
          bitmap = (Bitmap) cycler.frames.get(cycler.index);
        } else {
          bitmap = null;
        }
      }
      if (icon.holder != null) {
        Canvas canvas = icon.holder.lockCanvas();
        if (canvas != null) {
          // CLEAR mode wipes the previous frame to full transparency, so old pixels do not remain
          // on the translucent surface.
          canvas.drawColor(0, PorterDuff.Mode.CLEAR);
          // bounds stays null until surfaceChanged reports a size, and a recycled bitmap cannot be
          // drawn; in either case only the cleared canvas is posted.
          if (bitmap != null && !bitmap.isRecycled() && icon.bounds != null) {
            canvas.drawBitmap(bitmap, null, icon.bounds, null);
          }
          // Each successful lockCanvas must be matched by unlockCanvasAndPost before the surface
          // can be locked again.
          icon.holder.unlockCanvasAndPost(canvas);
        }
      }
    }
  }

  private void init() {
    // Skipped in the layout editor preview, where holder and frameCycler stay null.
    if (!isInEditMode()) {
      this.holder = getHolder();
      this.holder.addCallback(this);
      this.holder.setFormat(PixelFormat.TRANSLUCENT);
      frameCycler = new FrameCycler(this);
    }
  }


  @Override
protected void onDraw (Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
protected void onVisibilityChanged (View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
  }

  public final void clearFrames() {
    this.frameCycler.clear();
  }

  /**
   * Sets the progress icon animation frames and starts the animation.
   * @param isTennis True to use the tennis frame set.
   */
public final void start(final boolean isTennis) {
    Resources resources = getContext().getResources();
    // Frames are appended to whatever the cycler already holds, and count is refreshed after each
    // add to match frames.size().
    for (int frameId : (isTennis ? tennisFrameIds : normalFrameIds)) {
      Bitmap bitmap = BitmapFactory.decodeResource(resources, frameId);
      // If any frame fails to decode, the cycler is cleared and the remaining frames are not
      // loaded.
      if(bitmap == null) {
        this.frameCycler.clear();
        break;
      } else {
        this.frameCycler.frames.add(bitmap);
        this.frameCycler.count = this.frameCycler.frames.size();
      }
    }

    // Create a timer and start the animation
    if (this.timer == null) {
      this.timer = new Timer();
      this.timer.schedule(new IconUpdateTask(this), 0, TICK_INTERVAL); // Refresh the view at ticks defined by TICK_INTERVAL
    }
  }

  public final void stop() {
    if(this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }
    this.frameCycler.clear();
  }

  @Override
public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    holder.setFormat(PixelFormat.TRANSLUCENT);
    // The frame rectangle covers the whole surface, so each bitmap is scaled to the view's size.
    this.bounds = new Rect(0, 0, width, height);
  }

  @Override
public void surfaceCreated(SurfaceHolder holder) {
    holder.setFormat(PixelFormat.TRANSLUCENT);
  }

  @Override
public void surfaceDestroyed(SurfaceHolder holder) {

  }
}
