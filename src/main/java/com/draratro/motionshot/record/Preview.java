/*
 * Hosts a camera preview made of two stacked, non-opaque TextureViews: the first receives camera
 * frames and the second is an overlay given the same size and bounds. The camera is opened on a
 * helper thread while the caller waits up to about three seconds. Preview sizes are filtered by
 * heap size, allowed bounds and a resolution catalog, then cached; one is chosen by index and
 * restartPreview applies it. Touch focus maps view pixels into the camera's focus-area space, and
 * AWB/AE locks can be toggled. The opening, restart and release methods synchronize on the view,
 * and while `releasing` is set isCameraReady reports false.
 */
package com.draratro.motionshot.record;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.CameraSizeComparator;
import com.draratro.motionshot.Util.Resolution;
import com.draratro.motionshot.setting.ResolutionCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Preview
        extends RelativeLayout
        implements TextureView.SurfaceTextureListener
{
    /**
     * Area the preview occupies inside this view, rewritten in place by every onLayout.
     * getFocusRect returns this same instance, so a caller holding it sees later layouts.
     */
    private Rect focusRect = new Rect(0, 0, 0, 0);
    /**
     * restartPreview resets this to NotFocused and startFocus sets it to Focusing. autoFocus
     * starts a camera focus pass only from NotFocused.
     */
    FocusState focusState = FocusState.NotFocused;
    /**
     * Set once openCamera's wait has passed 3000 ms. openCamera clears it again before each new
     * wait.
     */
    boolean cameraOpenTimedOut = false;
    /**
     * True only while releaseCamera tears the camera down, so that isCameraReady reports false
     * during that time.
     */
    public boolean releasing = false;
    public boolean paused = false;
    /**
     * Null until selectPreviewSize runs. restartPreview pushes it to the camera, and onLayout uses
     * it for the aspect ratio.
     */
    Camera.Size previewSize;
    Camera.PreviewCallback previewCallback;
    public TextureView overlayTexture;
    Camera camera;
    PreviewListener previewListener;
    /**
     * releaseCamera joins this thread so that a release never overlaps an open that is still in
     * progress.
     */
    private Thread cameraOpenThread;
    private Thread focusThread;
    private StartPreviewTask surfaceTask;
    /**
     * Filtered and sorted list built on the first getSupportedSizes call while a camera is ready,
     * then returned as-is on every later call.
     */
    private List supportedSizes;
    /**
     * Last coordinates passed to focusAt, in this view's pixels. It is stored only when the camera
     * is ready and the API level is ICS or higher.
     */
    private Resolution touchPoint;
    private TextureView previewTexture;

    public Preview(Context context)
    {
        super(context);
        initViews(context);
    }

    public Preview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public Preview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Child order matters: onLayout treats child 0 as the preview, and the overlay is added second
     * so it draws on top. Only the preview texture has this view as its listener, so surface
     * events come from it alone.
     */
    private void initViews(Context context)
    {
        this.previewTexture = new TextureView(context);
        this.previewTexture.setOpaque(false);
        this.previewTexture.setSurfaceTextureListener(this);
        addView(this.previewTexture);
        this.overlayTexture = new TextureView(context);
        this.overlayTexture.setOpaque(false);
        addView(this.overlayTexture);
    }

    /**
     * Returns the current camera at once if it is ready. Otherwise it picks a camera id and starts
     * CameraOpenTask, then waits on this view's monitor. The result is whatever `camera` holds
     * when the wait ends, so it can still be null after a timeout, when the opener thread dies, or
     * after a swallowed exception.
     */
    final synchronized Camera openCamera()
    {
        if (!isCameraReady()) {
            try
            {
                int cameraCount = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraId = 0;
                // first back-facing camera, or camera 0 if there is none
                while (true)
                {
                    // Example: with a front camera at id 0 and a back camera at id 1, id 0 fails
                    // the check and id 1 breaks the loop. When every camera faces front, the index
                    // runs past the count and is reset to 0.
                    if (cameraId >= cameraCount)
                    {
                        cameraId = 0;
                        break;
                    }
                    Camera.getCameraInfo(cameraId, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        break;
                    }
                    cameraId += 1;
                }
                // The timeout flag is reset on every open attempt, so a timeout left over from an
                // earlier attempt cannot end this wait early.
                this.cameraOpenThread = new Thread(new CameraOpenTask(this, cameraId));
                this.cameraOpenThread.start();
                this.cameraOpenTimedOut = false;
                long startTime = System.currentTimeMillis();
                // wait up to 3 seconds for the opener thread to deliver the camera
                while ((!isCameraReady()) && (!this.cameraOpenTimedOut) && (this.cameraOpenThread.isAlive()))
                {
                    // wait releases this view's monitor, so the opener thread can enter
                    // synchronized methods here in the meantime. A notify can wake the wait early,
                    // and the loop condition is then checked again.
                    wait(100L);
                    // The time is checked only after each 100 ms wait, so the wait can run to
                    // roughly 3100 ms before it gives up.
                    if (System.currentTimeMillis() > startTime + 3000L) {
                        this.cameraOpenTimedOut = true;
                    }
                }
            }
            catch (Exception e) {}
        }
        return this.camera;
    }

    /**
     * Clears each of the AWB and AE locks that is both supported and currently set, and writes
     * parameters only when something changed. The return value says whether a change was
     * attempted, and a swallowed setParameters failure still returns true. It returns false when
     * the camera is not ready or the API level is below ICS. clearCallback calls it while holding
     * the view's lock.
     */
    final boolean unlockAwbAndAe()
    {
        boolean changed = false;
        if ((isCameraReady()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))
        {
            Camera.Parameters parameters = this.camera.getParameters();
            if ((parameters.isAutoWhiteBalanceLockSupported()) && (parameters.getAutoWhiteBalanceLock()))
            {
                parameters.setAutoWhiteBalanceLock(false);
                changed = true;
            }
            if ((parameters.isAutoExposureLockSupported()) && (parameters.getAutoExposureLock()))
            {
                parameters.setAutoExposureLock(false);
                changed = true;
            }
            if (changed) {
                try
                {
                    this.camera.setParameters(parameters);
                }
                catch (Exception e) {}
            }
        }
        return changed;
    }

    /**
     * Mirror of unlockAwbAndAe: it sets each supported lock that is currently off. Every
     * exception, including one from getParameters, is swallowed and nothing is returned.
     */
    final synchronized void lockAwbAndAe()
    {
        try
        {
            if ((isCameraReady()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))
            {
                Camera.Parameters parameters = this.camera.getParameters();
                boolean changed = false;
                if ((parameters.isAutoWhiteBalanceLockSupported()) && (!parameters.getAutoWhiteBalanceLock()))
                {
                    parameters.setAutoWhiteBalanceLock(true);
                    changed = true;
                }
                if ((parameters.isAutoExposureLockSupported()) && (!parameters.getAutoExposureLock()))
                {
                    parameters.setAutoExposureLock(true);
                    changed = true;
                }
                if (changed) {
                    this.camera.setParameters(parameters);
                }
            }
        }
        catch (Exception e) {}
    }

    public final synchronized void restartPreview()
    {
        try
        {
            // Reset first so that the next autoFocus call starts a new focus pass on the restarted
            // preview.
            this.focusState = FocusState.NotFocused;
            if (isCameraReady())
            {
                this.camera.cancelAutoFocus();
                // The size can only change while the preview is stopped.
                this.camera.stopPreview();
                Camera.Parameters parameters = this.camera.getParameters();
                // Expects selectPreviewSize to have run. Any exception in these steps is
                // swallowed.
                parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
                this.camera.setParameters(parameters);
                this.camera.setPreviewTexture(this.previewTexture.getSurfaceTexture());
                this.camera.startPreview();
                // Asks for a new layout so that onLayout rescales both textures to the new size's
                // aspect ratio.
                requestLayout();
            }
            return;
        }
        catch (Exception e) {}
    }

    /**
     * The index refers to the filtered, sorted list from getSupportedSizes and must lie inside it.
     * When the camera is not ready the list is null and nothing changes.
     */
    public final void selectPreviewSize(int index)
    {
        List sizes = getSupportedSizes();
        if (sizes == null) {
            return;
        }
        this.previewSize = ((Camera.Size)sizes.get(index));
    }

    /**
     * Example: a touch at (750,125) in a 1000x500 view gives focusX = (0.75-0.5)*2000 = 500 and
     * focusY = (0.25-0.5)*2000 = -500. That produces the area (450,-550)-(550,-450) with the
     * maximum weight of 1000. Runtime errors from the camera are swallowed.
     */
    public final synchronized void focusAt(int x, int y)
    {
        try
        {
            if ((isCameraReady()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))
            {
                Camera.Parameters parameters = this.camera.getParameters();
                if (parameters.getMaxNumFocusAreas() > 0)
                {
                    ArrayList focusAreas = new ArrayList();
                    // map the touch point into the camera's -1000..1000 focus space
                    float focusX = (float)((float)x / getWidth() - 0.5) * 2000.0F;
                    float focusY = (float)((float)y / getHeight() - 0.5) * 2000.0F;
                    int left = (int)Math.max(focusX - 50.0F, -1000.0F);
                    int top = (int)Math.max(focusY - 50.0F, -1000.0F);
                    // right and bottom come from the already-clamped left and top. A touch at the
                    // far left edge (focusX -1000) gives -1000..-900. A touch at the far right
                    // edge (focusX 1000) gives 950..1000, only 50 wide.
                    int right = Math.min(left + 100, 1000);
                    int bottom = Math.min(top + 100, 1000);
                    focusAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 1000));
                    parameters.setFocusAreas(focusAreas);
                    this.camera.setParameters(parameters);
                }
                // Recorded even when the camera supports no focus areas, as long as the camera was
                // ready and the API level allowed the block.
                this.touchPoint = new Resolution(x, y);
                return;
            }
        }
        catch (RuntimeException e) {}
    }

    public final void setPreviewCallback(Camera.PreviewCallback previewCallback)
    {
        this.previewCallback = previewCallback;
    }

    public final void setPreviewListener(PreviewListener previewListener)
    {
        this.previewListener = previewListener;
    }

    /**
     * Among sizes within 0.3 of a 4:3 ratio and no larger than 640x480 in either dimension, picks
     * the one with the smallest width gap to 640. Because the comparison is strict, the first size
     * wins a tie. The result is 0 when the camera is not ready and also when no near-4:3 size
     * fits.
     */
    public final int findBestSizeIndex()
    {
        List sizes = getSupportedSizes();
        if (sizes == null) {
            return 0;
        }
        Camera.Size bestSize = null;
        double smallestWidthGap = Double.MAX_VALUE;
        int index = 0;
        int bestIndex = 0;
        // closest size not larger than 640x480 with roughly a 4:3 aspect ratio
        for (Camera.Size size : (List<Camera.Size>)sizes)
        {
            // Example: 320x240 has ratio 1.333 and passes, 176x144 has ratio 1.222 and passes, and
            // 1280x720 has ratio 1.778, 0.444 away from 4:3, so it is skipped.
            if (!(Math.abs((double)size.width / size.height - 1.3333333333333333D) > 0.3D))
            {
                int heightGap = 480 - size.height;
                int widthGap = 640 - size.width;
                if ((heightGap >= 0) && (widthGap >= 0) && (widthGap < smallestWidthGap))
                {
                    smallestWidthGap = widthGap;
                    bestIndex = index;
                    bestSize = size;
                }
            }
            index += 1;
        }
        if (bestSize == null)
        {
            for (Camera.Size size : (List<Camera.Size>)sizes)
            {
                int heightGap = 480 - size.height;
                int widthGap = 640 - size.width;
                if ((heightGap >= 0) && (widthGap >= 0) && (widthGap < smallestWidthGap))
                {
                    bestIndex = 0;
                    smallestWidthGap = widthGap;
                }
            }
        }
        return bestIndex;
    }

    /**
     * When focus is already Focusing or Focused, it only stores the callback. From NotFocused it
     * starts a camera focus pass that wraps the callback in PreviewFocusCallback. If that start
     * throws, previewListener.onFocusCanceled is called, so the listener must be set. When the
     * camera is not ready nothing happens and the callback is not stored.
     */
    public final synchronized void autoFocus(Camera.PreviewCallback previewCallback)
    {
        if (isCameraReady()) {
            switch (this.focusState)
            {
                case Focused:
                case Focusing:
                    this.previewCallback = previewCallback;
                    return;
                case NotFocused:
                    try
                    {
                        this.camera.autoFocus(new PreviewFocusCallback(this, previewCallback));
                        return;
                    }
                    catch (Exception e)
                    {
                        this.previewListener.onFocusCanceled();
                        return;
                    }
            }
        }
    }

    public final Rect getFocusRect()
    {
        return this.focusRect;
    }

    /**
     * Returns null while the camera is not ready. Otherwise it returns the cached list, the same
     * instance each time, so callers share it. The list from CameraSizes is pruned through its
     * iterator, which requires that list to be modifiable.
     */
    public final synchronized List getSupportedSizes()
    {
        List result;
        if (!isCameraReady()) {
            result = null;
        } else {
            if (this.supportedSizes == null)
            {
                List sizes = CameraSizes.getSupportedPreviewSizes(this.camera.getParameters());
                Iterator iterator = sizes.iterator();
                ResolutionCatalog catalog = new ResolutionCatalog();
                // the largest allowed size depends on the heap available to the app
                int maxWidth = 1280;
                int maxHeight = 640;
                // 41943040 bytes is 40 MiB and 62914560 bytes is 60 MiB. A heap of at most 40 MiB
                // caps sizes at 640x480, at most 60 MiB at 960x640, and anything larger at
                // 1280x720.
                if (Runtime.getRuntime().maxMemory() <= 41943040L)
                {
                    maxWidth = 640;
                    maxHeight = 480;
                }
                else if (Runtime.getRuntime().maxMemory() <= 62914560L)
                {
                    maxWidth = 960;
                }
                else
                {
                    maxHeight = 720;
                }
                while (iterator.hasNext())
                {
                    Camera.Size size = (Camera.Size)iterator.next();
                    if (size == null) {
                        iterator.remove();
                    } else if ((size.width > maxWidth) || (size.height > maxHeight) || (size.width < 320) || (size.height < 240)) {
                        iterator.remove();
                    } else if (catalog.findResolution(size.width, size.height) == null) {
                        iterator.remove();
                    }
                }
                Collections.sort(sizes, new CameraSizeComparator());
                this.supportedSizes = sizes;
            }
            result = this.supportedSizes;
        }
        return result;
    }

    public final Camera.Size getPreviewSize()
    {
        return this.previewSize;
    }

    /**
     * Runs only when the preview surface exists and the view is not paused. The task is kept in a
     * field so that releaseCamera can cancel it.
     */
    public final void startSurfaceTask()
    {
        if ((this.previewTexture.isAvailable()) && (!this.paused))
        {
            this.surfaceTask = new StartPreviewTask(this, this.previewTexture.getSurfaceTexture());
            this.surfaceTask.execute();
        }
    }

    public final Resolution getTouchPoint()
    {
        return this.touchPoint;
    }

    /**
     * Ignored while an earlier focus thread is still alive. The state and the listener's
     * onFocusReset are updated before the new thread starts, so previewListener must be set.
     */
    public final void startFocus()
    {
        if ((this.focusThread != null) && (this.focusThread.isAlive())) {
            return;
        }
        this.focusState = FocusState.Focusing;
        this.previewListener.onFocusReset();
        this.focusThread = new Thread(new AutoFocusTask(this));
        this.focusThread.start();
    }

    public final boolean isCameraReady()
    {
        return (this.camera != null) && (!this.releasing);
    }

    /**
     * Scales the preview to the full screen height, keeps its aspect ratio and centers it
     * horizontally, falling back to the layout bounds when the screen size reads 0. Example: a
     * 640x480 preview on a 1920x1080 screen gives scaledWidth 640*1080/480 = 1440. The bounds
     * become 240..1680. Both children and focusRect share these bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int previewWidth;
        int previewHeight;
        // Before a size is chosen, the view's own size stands in for the preview's dimensions.
        if (this.previewSize == null)
        {
            previewWidth = getWidth();
            previewHeight = getHeight();
        }
        else
        {
            previewWidth = this.previewSize.width;
            previewHeight = this.previewSize.height;
        }
        if (getChildCount() <= 0) {
            return;
        }
        View previewView = getChildAt(0);
        Resolution screenSize = AppUtils.getScreenSize(getContext());
        int screenWidth = screenSize.width;
        if (screenWidth == 0) {
            screenWidth = right - left;
        }
        int screenHeight = screenSize.height;
        if (screenHeight == 0) {
            screenHeight = bottom - top;
        }
        int scaledWidth;
        // With a zero preview height there is no ratio, so the width falls back to the screen
        // width.
        if (previewHeight > 0) {
            scaledWidth = previewWidth * screenHeight / previewHeight;
        } else {
            scaledWidth = screenWidth;
        }
        ViewGroup.LayoutParams previewParams = this.previewTexture.getLayoutParams();
        previewParams.width = scaledWidth;
        previewParams.height = screenHeight;
        this.previewTexture.setLayoutParams(previewParams);
        ViewGroup.LayoutParams overlayParams = this.overlayTexture.getLayoutParams();
        overlayParams.width = scaledWidth;
        overlayParams.height = screenHeight;
        this.overlayTexture.setLayoutParams(overlayParams);
        int layoutWidth = scaledWidth * screenHeight / screenHeight;
        // fill the whole width when the preview is at most 16 px wider than it, else center it
        if ((layoutWidth - screenWidth <= 16) && (layoutWidth - screenWidth >= 0))
        {
            // Example: a 1456-wide preview on a 1440-wide screen is 16 over, so it is laid out at
            // 0..1440 instead of being centered.
            previewView.layout(0, 0, screenWidth, screenHeight);
            this.overlayTexture.layout(0, 0, screenWidth, screenHeight);
            this.focusRect.set(0, 0, screenWidth, screenHeight);
            return;
        }
        previewView.layout((screenWidth - layoutWidth) / 2, 0, (screenWidth + layoutWidth) / 2, screenHeight);
        this.overlayTexture.layout((screenWidth - layoutWidth) / 2, 0, (screenWidth + layoutWidth) / 2, screenHeight);
        this.focusRect.set((screenWidth - layoutWidth) / 2, 0, (layoutWidth + screenWidth) / 2, screenHeight);
    }

    /**
     * Takes its size only from the suggested minimum and the parent's specs. Children are not
     * measured here; their size comes from the layout params set in onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int minWidth = getSuggestedMinimumWidth();
        int minHeight = getSuggestedMinimumHeight();
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec), resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // The listener is told only if one has been set; otherwise the event is dropped.
        if (this.previewListener != null) {
            this.previewListener.onCameraSurfaceAvailable();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // The camera is released before this returns true. By the TextureView contract, returning
        // true lets the view release the SurfaceTexture itself.
        if (isCameraReady()) {
            releaseCamera();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    /**
     * Checks only that a camera object exists, not the releasing flag. It drops the stored preview
     * callback and clears any AWB/AE locks.
     */
    public final synchronized void clearCallback()
    {
        if (this.camera != null)
        {
            this.previewCallback = null;
            unlockAwbAndAe();
        }
    }

    /**
     * Order matters here. It first waits for any running open so that `camera` is settled, then
     * cancels the surface task, and only then releases.
     */
    public final synchronized void releaseCamera()
    {
        if ((this.cameraOpenThread != null) && (this.cameraOpenThread.isAlive())) {
            try
            {
                this.cameraOpenThread.join();
            }
            catch (InterruptedException e) {}
        }
        if (this.surfaceTask != null)
        {
            // Cancels with interruption allowed. The field keeps the cancelled task.
            this.surfaceTask.cancel(true);
        }
        if (isCameraReady()) {
            try
            {
                // Set before teardown so that isCameraReady reports false to other threads while
                // the camera is being released.
                this.releasing = true;
                this.camera.setPreviewCallback(null);
                this.camera.cancelAutoFocus();
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
                this.releasing = false;
            }
            catch (Exception e)
            {
                // If any teardown step throws, the camera is still released and the field cleared,
                // so the next openCamera starts fresh.
                if (this.camera != null)
                {
                    this.camera.release();
                    this.camera = null;
                }
                this.releasing = false;
            }
        }
    }

    /**
     * Returns false when the API level is below ICS, the camera is not ready, or AE lock is
     * unsupported.
     */
    public final synchronized boolean isAutoExposureLocked()
    {
        boolean locked = false;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (isCameraReady()))
        {
            Camera.Parameters parameters = this.camera.getParameters();
            if ((parameters != null) && (parameters.isAutoExposureLockSupported())) {
                locked = parameters.getAutoExposureLock();
            }
        }
        return locked;
    }

    public final FocusState getFocusState()
    {
        return this.focusState;
    }

    public final boolean isSurfaceAvailable()
    {
        return this.previewTexture.isAvailable();
    }

    /**
     * True only while the opener thread started by openCamera is still running.
     */
    public final boolean isCameraOpening()
    {
        if (this.cameraOpenThread != null) {
            return this.cameraOpenThread.isAlive();
        }
        return false;
    }
}
