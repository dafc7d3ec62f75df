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

/**
 * Hosts two stacked TextureViews, the camera preview first and a see-through overlay on top. It
 * listens to the preview texture's surface lifecycle.
 */
public class Preview
        extends RelativeLayout
        implements TextureView.SurfaceTextureListener
{
    /**
     * The area the preview occupies after layout, set by onLayout. It stays empty until the first
     * layout.
     */
    private Rect focusRect = new Rect(0, 0, 0, 0);
    FocusState focusState = FocusState.NotFocused;
    /**
     * Set when openCamera stops waiting after 3 seconds. It is reset at the start of every open.
     */
    boolean cameraOpenTimedOut = false;
    /**
     * While set, isCameraReady reports false, so other calls leave the camera alone during
     * release.
     */
    public boolean releasing = false;
    public boolean paused = false;
    Camera.Size previewSize;
    Camera.PreviewCallback previewCallback;
    public TextureView overlayTexture;
    Camera camera;
    PreviewListener previewListener;
    private Thread cameraOpenThread;
    private Thread focusThread;
    private StartPreviewTask surfaceTask;
    private List supportedSizes;
    private Resolution touchPoint;
    private TextureView previewTexture;

    public Preview(Context paramContext)
    {
        super(paramContext);
        initViews(paramContext);
    }

    public Preview(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        initViews(paramContext);
    }

    public Preview(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        initViews(paramContext);
    }

    private void initViews(Context paramContext)
    {
        this.previewTexture = new TextureView(paramContext);
        this.previewTexture.setOpaque(false);
        this.previewTexture.setSurfaceTextureListener(this);
        addView(this.previewTexture);
        this.overlayTexture = new TextureView(paramContext);
        this.overlayTexture.setOpaque(false);
        addView(this.overlayTexture);
    }

    /**
     * Opens the first back-facing camera on a separate thread and waits up to 3 seconds. It
     * returns the camera, or null if none arrived in time. Exceptions are swallowed. wait(100)
     * gives up this monitor in 100 ms steps, so other threads can enter synchronized methods
     * meanwhile.
     */
    final synchronized Camera openCamera()
    {
        if (!isCameraReady()) {
            try
            {
                int j = Camera.getNumberOfCameras();
                Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
                int k = 0;
                // first back-facing camera, or camera 0 if there is none
                while (true)
                {
                    if (k >= j)
                    {
                        k = 0;
                        break;
                    }
                    Camera.getCameraInfo(k, localCameraInfo);
                    if (localCameraInfo.facing == 0) {
                        break;
                    }
                    k += 1;
                }
                this.cameraOpenThread = new Thread(new CameraOpenTask(this, k));
                this.cameraOpenThread.start();
                // Reset before the wait so a timeout from an earlier open cannot end this wait at
                // once.
                this.cameraOpenTimedOut = false;
                long l = System.currentTimeMillis();
                // wait up to 3 seconds for the opener thread to deliver the camera
                while ((!isCameraReady()) && (!this.cameraOpenTimedOut) && (this.cameraOpenThread.isAlive()))
                {
                    wait(100L);
                    // The wait also ends when the opener thread dies without delivering a camera.
                    if (System.currentTimeMillis() > l + 3000L) {
                        this.cameraOpenTimedOut = true;
                    }
                }
            }
            catch (Exception localException) {}
        }
        return this.camera;
    }

    /**
     * Returns true when at least one of the white-balance and exposure locks was on and is being
     * cleared. It still returns true if setParameters then fails.
     */
    final boolean unlockAwbAndAe()
    {
        boolean bool = false;
        // The AWB and AE lock calls exist from API 14 only.
        if ((isCameraReady()) && (Build.VERSION.SDK_INT >= 14))
        {
            Camera.Parameters localParameters = this.camera.getParameters();
            if ((localParameters.isAutoWhiteBalanceLockSupported()) && (localParameters.getAutoWhiteBalanceLock()))
            {
                localParameters.setAutoWhiteBalanceLock(false);
                bool = true;
            }
            if ((localParameters.isAutoExposureLockSupported()) && (localParameters.getAutoExposureLock()))
            {
                localParameters.setAutoExposureLock(false);
                bool = true;
            }
            // Parameters are written back only when something changed.
            if (bool) {
                try
                {
                    this.camera.setParameters(localParameters);
                }
                catch (Exception localException) {}
            }
        }
        return bool;
    }

    /**
     * Turns on whichever of the white-balance and exposure locks is supported and not yet on.
     * Errors are swallowed.
     */
    final synchronized void lockAwbAndAe()
    {
        try
        {
            if ((isCameraReady()) && (Build.VERSION.SDK_INT >= 14))
            {
                Camera.Parameters localParameters = this.camera.getParameters();
                boolean bool = false;
                if ((localParameters.isAutoWhiteBalanceLockSupported()) && (!localParameters.getAutoWhiteBalanceLock()))
                {
                    localParameters.setAutoWhiteBalanceLock(true);
                    bool = true;
                }
                if ((localParameters.isAutoExposureLockSupported()) && (!localParameters.getAutoExposureLock()))
                {
                    localParameters.setAutoExposureLock(true);
                    bool = true;
                }
                if (bool) {
                    this.camera.setParameters(localParameters);
                }
            }
        }
        catch (Exception localException) {}
    }

    /**
     * A preview size must be chosen first. If previewSize is null, the steps after cancelAutoFocus
     * throw, the exception is swallowed and the preview does not restart. Resetting focusState
     * lets the next autoFocus run a new focus pass.
     */
    public final synchronized void restartPreview()
    {
        try
        {
            this.focusState = FocusState.NotFocused;
            if (isCameraReady())
            {
                this.camera.cancelAutoFocus();
                // The size can only change while the preview is stopped.
                this.camera.stopPreview();
                Camera.Parameters localParameters = this.camera.getParameters();
                String str1 = "[acme] [PreviewSize] SetPreviewSize " + this.previewSize.width + " h: " + this.previewSize.height;
                localParameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
                this.camera.setParameters(localParameters);
                this.camera.setPreviewTexture(this.previewTexture.getSurfaceTexture());
                this.camera.startPreview();
                // Re-layout so onLayout scales the textures to the new preview aspect.
                requestLayout();
            }
            return;
        }
        catch (Exception localException) {}
    }

    /**
     * The index refers to the sorted list from getSupportedSizes. An out-of-range index throws.
     * This does nothing while the camera is not ready. The size reaches the camera only on
     * restartPreview.
     */
    public final void selectPreviewSize(int paramInt)
    {
        List localList = getSupportedSizes();
        if (localList == null) {
            return;
        }
        this.previewSize = ((Camera.Size)localList.get(paramInt));
        if (this.previewSize != null)
        {
            String str = "[PreviewSize] targetSize: w: " + this.previewSize.width + " h: " + this.previewSize.height;
            return;
        }
        return;
    }

    /**
     * x and y are in view pixels. The touch point is recorded only when the camera is ready on API
     * 14+, even if focus areas are unsupported.
     */
    public final synchronized void focusAt(int x, int y)
    {
        try
        {
            if ((isCameraReady()) && (Build.VERSION.SDK_INT >= 14))
            {
                Camera.Parameters localParameters = this.camera.getParameters();
                if (localParameters.getMaxNumFocusAreas() > 0)
                {
                    ArrayList localArrayList = new ArrayList();
                    // map the touch point into the camera's -1000..1000 focus space
                    float i = (float)((float)x / getWidth() - 0.5) * 2000.0F;
                    float j = (float)((float)y / getHeight() - 0.5) * 2000.0F;
                    int k = (int)Math.max(i - 50.0F, -1000.0F);
                    int m = (int)Math.max(j - 50.0F, -1000.0F);
                    int n = Math.min(k + 100, 1000);
                    int i2 = Math.min(m + 100, 1000);
                    // 1000 is the largest weight a Camera.Area accepts.
                    localArrayList.add(new Camera.Area(new Rect(k, m, n, i2), 1000));
                    localParameters.setFocusAreas(localArrayList);
                    this.camera.setParameters(localParameters);
                }
                this.touchPoint = new Resolution(x, y);
                return;
            }
        }
        catch (RuntimeException localRuntimeException) {}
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
     * Returns an index into getSupportedSizes. It picks the widest size of roughly 4:3 aspect that
     * fits in 640x480, and the first one wins on a tie. Returns 0 when the list is null or no such
     * size fits.
     */
    public final int findBestSizeIndex()
    {
        List localList = getSupportedSizes();
        if (localList == null) {
            return 0;
        }
        Camera.Size localSize1 = null;
        double d = Double.MAX_VALUE;
        int j = 0;
        int i = 0;
        // closest size not larger than 640x480 with roughly a 4:3 aspect ratio
        for (Camera.Size localSize4 : (List<Camera.Size>)localList)
        {
            // The ratio must lie within 1.03..1.63. A 720x480 size (1.5) passes; 640x360 (1.78)
            // does not.
            if (!(Math.abs((double)localSize4.width / localSize4.height - 1.3333333333333333D) > 0.3D))
            {
                int k = 480 - localSize4.height;
                int m = 640 - localSize4.width;
                if ((k >= 0) && (m >= 0) && (m < d))
                {
                    d = m;
                    i = j;
                    localSize1 = localSize4;
                }
            }
            j += 1;
        }
        if (localSize1 == null)
        {
            for (Camera.Size localSize3 : (List<Camera.Size>)localList)
            {
                int i1 = 480 - localSize3.height;
                int i2 = 640 - localSize3.width;
                if ((i1 >= 0) && (i2 >= 0) && (i2 < d))
                {
                    i = 0;
                    d = i2;
                }
            }
        }
        return i;
    }

    /**
     * If focus is already running or done, this only stores the callback. Only NotFocused starts a
     * new focus pass. previewListener must be set before a failure is reported.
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
                    catch (Exception localException)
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
     * Returns null while the camera is not ready. The first successful call builds the list and
     * caches it. The cache is never cleared here, so a reopened camera reuses that list.
     */
    public final synchronized List getSupportedSizes()
    {
        List localList1;
        if (!isCameraReady()) {
            localList1 = null;
        } else {
            if (this.supportedSizes == null)
            {
                // Removal through the iterator below needs this list to be modifiable.
                List localArrayList = CameraSizes.getSupportedPreviewSizes(this.camera.getParameters());
                Iterator localIterator = localArrayList.iterator();
                ResolutionCatalog localResolutionCatalog = new ResolutionCatalog();
                // the largest allowed size depends on the heap available to the app
                int i = 1280;
                int j = 640;
                // Heap of 40 MiB or less allows up to 640x480, 60 MiB or less up to 960x640, and
                // more up to 1280x720. The minimum is always 320x240.
                if (Runtime.getRuntime().maxMemory() <= 41943040L)
                {
                    i = 640;
                    j = 480;
                }
                else if (Runtime.getRuntime().maxMemory() <= 62914560L)
                {
                    i = 960;
                }
                else
                {
                    j = 720;
                }
                while (localIterator.hasNext())
                {
                    Camera.Size localSize = (Camera.Size)localIterator.next();
                    if (localSize == null) {
                        localIterator.remove();
                    } else if ((localSize.width > i) || (localSize.height > j) || (localSize.width < 320) || (localSize.height < 240)) {
                        localIterator.remove();
                    } else if (localResolutionCatalog.findResolution(localSize.width, localSize.height) == null) {
                        localIterator.remove();
                    }
                }
                // The indices used by findBestSizeIndex and selectPreviewSize refer to this sorted
                // order.
                Collections.sort(localArrayList, new CameraSizeComparator());
                this.supportedSizes = localArrayList;
            }
            localList1 = this.supportedSizes;
        }
        return localList1;
    }

    public final Camera.Size getPreviewSize()
    {
        return this.previewSize;
    }

    /**
     * Runs only while the texture is available and the view is not paused. The task is kept so
     * releaseCamera can cancel it.
     */
    public final void startSurfaceTask()
    {
        if ((this.previewTexture.isAvailable()) && (!this.paused))
        {
            this.surfaceTask = new StartPreviewTask(this, this.previewTexture.getSurfaceTexture());
            Void[] arrayOfVoid = new Void[0];
            this.surfaceTask.execute(arrayOfVoid);
        }
    }

    public final Resolution getTouchPoint()
    {
        return this.touchPoint;
    }

    /**
     * Only one focus thread runs at a time. previewListener must be set.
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
     * Height fills the screen and width follows the preview aspect. Example: preview 640x480 on a
     * 1280x720 screen gives 640 * 720 / 480 = 960, centered at 160..1120.
     */
    @Override
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        int i;
        int j;
        if (this.previewSize == null)
        {
            i = getWidth();
            j = getHeight();
        }
        else
        {
            i = this.previewSize.width;
            j = this.previewSize.height;
        }
        if (getChildCount() <= 0) {
            return;
        }
        // Child 0 is previewTexture, the first view added in initViews.
        View localView = getChildAt(0);
        Resolution localResolution = AppUtils.getScreenSize(getContext());
        int k = localResolution.width;
        // A zero screen size falls back to this view's own bounds.
        if (k == 0) {
            k = paramInt3 - paramInt1;
        }
        int m = localResolution.height;
        if (m == 0) {
            m = paramInt4 - paramInt2;
        }
        String str1 = "w: " + k + " h: " + m;
        int n;
        // Without a usable height, the preview takes the full width.
        if (j > 0) {
            n = i * m / j;
        } else {
            n = k;
        }
        ViewGroup.LayoutParams localLayoutParams1 = this.previewTexture.getLayoutParams();
        localLayoutParams1.width = n;
        localLayoutParams1.height = m;
        this.previewTexture.setLayoutParams(localLayoutParams1);
        ViewGroup.LayoutParams localLayoutParams2 = this.overlayTexture.getLayoutParams();
        localLayoutParams2.width = n;
        localLayoutParams2.height = m;
        this.overlayTexture.setLayoutParams(localLayoutParams2);
        int i1 = n * m / m;
        // fill the whole width when the preview is at most 16 px wider than it, else center it
        if ((i1 - k <= 16) && (i1 - k >= 0))
        {
            localView.layout(0, 0, k, m);
            this.overlayTexture.layout(0, 0, k, m);
            this.focusRect.set(0, 0, k, m);
            return;
        }
        // A preview wider than the screen gets a negative left edge and is cropped on both sides.
        // focusRect follows the placed area.
        localView.layout((k - i1) / 2, 0, (k + i1) / 2, m);
        this.overlayTexture.layout((k - i1) / 2, 0, (k + i1) / 2, m);
        this.focusRect.set((k - i1) / 2, 0, (i1 + k) / 2, m);
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2)
    {
        int i = getSuggestedMinimumWidth();
        int j = getSuggestedMinimumHeight();
        setMeasuredDimension(resolveSize(i, paramInt1), resolveSize(j, paramInt2));
    }

    /**
     * Only notifies the listener; the camera is started elsewhere.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        if (this.previewListener != null) {
            this.previewListener.onCameraSurfaceAvailable();
        }
    }

    /**
     * The camera is released first because it renders into this texture. Returning true lets
     * TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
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
     * Drops the stored callback and clears the AWB and AE locks, but only while a camera object
     * exists.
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
     * Waits for a running opener thread and cancels the surface task before releasing.
     */
    public final synchronized void releaseCamera()
    {
        if ((this.cameraOpenThread != null) && (this.cameraOpenThread.isAlive())) {
            try
            {
                this.cameraOpenThread.join();
            }
            catch (InterruptedException localInterruptedException) {}
        }
        if (this.surfaceTask != null)
        {
            String str2 = "task status: " + this.surfaceTask.getStatus();
            this.surfaceTask.cancel(true);
        }
        if (isCameraReady()) {
            try
            {
                // Stops callbacks, focus and preview, in that order, before release.
                this.releasing = true;
                this.camera.setPreviewCallback(null);
                this.camera.cancelAutoFocus();
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
                this.releasing = false;
            }
            catch (Exception localException2)
            {
                // The camera is still released after a failed shutdown step.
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
     * Returns false before API 14, without a camera, or when exposure lock is unsupported.
     */
    public final synchronized boolean isAutoExposureLocked()
    {
        boolean bool = false;
        if ((Build.VERSION.SDK_INT >= 14) && (isCameraReady()))
        {
            Camera.Parameters localParameters = this.camera.getParameters();
            if ((localParameters != null) && (localParameters.isAutoExposureLockSupported())) {
                bool = localParameters.getAutoExposureLock();
            }
        }
        return bool;
    }

    public final FocusState getFocusState()
    {
        return this.focusState;
    }

    public final boolean isSurfaceAvailable()
    {
        return this.previewTexture.isAvailable();
    }

    public final boolean isCameraOpening()
    {
        if (this.cameraOpenThread != null) {
            return this.cameraOpenThread.isAlive();
        }
        return false;
    }
}
