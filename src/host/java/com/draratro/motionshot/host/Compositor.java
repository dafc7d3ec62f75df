/*
 * Stands in for the window compositor, so that SurfaceView and TextureView content can be drawn
 * and read back on the host. showSurfaces walks the view tree once the layout has given views
 * their sizes, and gives each surface view a bitmap of that size, firing the app's surface
 * callbacks. The Surfaces and Textures shadows then hand out canvases on that bitmap and paint it
 * whenever the view is drawn. PICTURES ties each created SurfaceTexture to its bitmap, so that a
 * Surface made from the texture can be traced back to it; VideoCodec relies on this to draw
 * decoded frames. Calling showSurfaces before layout creates nothing, because zero sizes are
 * skipped.
 */
package com.draratro.motionshot.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The compositor's part of the host: each SurfaceView and TextureView gets its surface, a bitmap
 * of the view's size that the app draws into through lockCanvas and that the view shows when the
 * window is drawn, and that getBitmap reads back. Registered in robolectric.properties.
 */
public final class Compositor {
    /**
     * Weak keys let an entry go once its SurfaceTexture is unreachable. The value is the same
     * bitmap that the view's Textures shadow holds, so drawing into one draws into the other.
     */
    private static final Map<SurfaceTexture, Bitmap> PICTURES = new WeakHashMap<SurfaceTexture, Bitmap>();

    /**
     * Gives every surface view under the view its surface, as the window would once laid out.
     */
    public static void showSurfaces(View view) {
        if (view instanceof SurfaceView) {
            Surfaces surfaces = Shadow.extract(view);
            // Holder.create does nothing when a bitmap already exists or a side is zero, so a
            // repeated walk leaves an existing surface in place and a walk before layout can be
            // followed by another.
            surfaces.holder.create(view.getWidth(), view.getHeight());
        } else if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            Textures textures = Shadow.extract(view);
            // Same guards as Holder.create: one bitmap per view, and none until the view has a
            // non-zero size.
            if (textures.bitmap == null && view.getWidth() > 0 && view.getHeight() > 0) {
                textures.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                // The argument is the GL texture name. Here the object serves only as a key in
                // PICTURES and, through its toString, as the name that surfaceOf(Surface) matches.
                SurfaceTexture surface = new SurfaceTexture(0);
                PICTURES.put(surface, textures.bitmap);
                // The texture is attached to the view before onSurfaceTextureAvailable runs, so
                // the texture the listener receives is already the view's own.
                texture.setSurfaceTexture(surface);
                if (texture.getSurfaceTextureListener() != null) {
                    texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(),
                            view.getHeight());
                }
            }
        } else if (view instanceof ViewGroup) {
            // Recurses depth first into every child, so surface views nested at any level get
            // their bitmaps.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * What the view's surface shows now, or null when it has none.
     */
    public static Bitmap surfaceOf(View view) {
        if (view instanceof SurfaceView) {
            // Null until showSurfaces has created the holder's bitmap.
            return ((Surfaces) Shadow.extract(view)).holder.bitmap;
        }
        return view instanceof TextureView ? ((Textures) Shadow.extract(view)).bitmap : null;
    }

    /**
     * The picture of the TextureView whose texture the surface was made from, or null. Such a
     * surface is named after the texture.
     */
    public static Bitmap surfaceOf(Surface surface) {
        for (Map.Entry<SurfaceTexture, Bitmap> entry : PICTURES.entrySet()) {
            // Surface's private mName is read reflectively and compared with each texture's
            // toString, and the first match wins. A Surface that was not made from one of these
            // textures matches nothing, so the result is null.
            if (entry.getKey().toString().equals(ReflectionHelpers.getField(surface, "mName"))) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Implements(SurfaceView.class)
    public static class Surfaces extends ShadowSurfaceView {
        /**
         * One holder per view, created with the shadow, so callbacks that the app adds before
         * showSurfaces are kept and fired when create runs.
         */
        final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        protected void draw(Canvas canvas) {
            // Before showSurfaces the view draws nothing. Afterwards, whatever the app last drew
            // into the holder's bitmap is copied at the view's origin, unscaled.
            if (holder.bitmap != null) {
                canvas.drawBitmap(holder.bitmap, 0, 0, null);
            }
        }

        @Implementation
        protected void dispatchDraw(Canvas canvas) {
            // Forwarded to draw, so a call to either method paints the holder's bitmap.
            draw(canvas);
        }
    }

    @Implements(TextureView.class)
    public static class Textures extends ShadowTextureView {
        /**
         * Null until showSurfaces gives the view a bitmap matching its size; every method here
         * treats null as having no surface.
         */
        Bitmap bitmap;

        @Implementation
        protected Canvas lockCanvas() {
            // Each lock returns a new Canvas on the same bitmap, so drawing accumulates from frame
            // to frame.
            return bitmap == null ? null : new Canvas(bitmap);
        }

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored; the whole bitmap is always drawable.
            return lockCanvas();
        }

        /**
         * Nothing to post: drawing through lockCanvas has already written into the bitmap.
         */
        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }

        @Implementation
        protected Bitmap getBitmap(int width, int height) {
            // Scaled with filtering to the requested size. For example, a 200 x 100 surface read
            // at 100 x 50 gives a half-size bitmap.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        /**
         * An opaque texture shows black where the app drew nothing.
         */
        @Implementation
        protected void draw(Canvas canvas) {
            if (((TextureView) realView).isOpaque()) {
                canvas.drawColor(Color.BLACK);
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }

    /**
     * A surface holder whose canvas draws into a bitmap.
     */
    static final class Holder implements SurfaceHolder {
        /**
         * create iterates over a copy of this list, so a callback can add or remove callbacks
         * while it is being notified; callbacks fire in the order they were added.
         */
        final List<Callback> callbacks = new ArrayList<Callback>();
        /**
         * Volatile, so a thread other than the one that ran create sees the new bitmap.
         */
        volatile Bitmap bitmap;

        void create(int width, int height) {
            if (bitmap != null || width <= 0 || height <= 0) {
                return;
            }
            // For each callback, surfaceCreated comes before surfaceChanged, which reports
            // RGBA_8888 at the view's size.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (Callback callback : new ArrayList<Callback>(callbacks)) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        /**
         * Requests for type, size, format and keep-screen-on are accepted and ignored, so the
         * surface always keeps the size that create gave it.
         */
        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return bitmap == null ? null : new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // An empty Rect before create; afterwards the bitmap's full bounds.
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public Surface getSurface() {
            // No Surface object backs this holder, so callers that ask for one get null.
            return null;
        }
    }
}
