/*
 * Analyzes the cached input frames by splitting the work across several AnalyzeThreadTask runners,
 * then merges their per-frame results into one SClipResult that is stored in AppSession and passed
 * to the listener. The constructor picks the native library, decides whether bitmaps may be held
 * in memory, and sets the thread count. analyze creates and initializes the tasks, decodes the
 * base frame for onStart, allocates bitmaps, hands them to the tasks, and runs and joins the
 * threads. It then merges the results, fills in missing centres and attaches the stitched
 * background. cancelAnalyze locks the same task list, so it reaches only the tasks that exist at
 * that moment.
 */
package com.draratro.motionshot.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.FileUtils;
import com.draratro.motionshot.Util.SystemInfo;
import com.draratro.motionshot.video.RSColorType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ImageAnalyzer {
    /**
     * Index of the frame whose input file is decoded for onStart. It also selects the task that
     * holds the stitched background: 1 % 2 and 1 % 3 both give task 1.
     */
    private static final int BASE_FRAME = 1;
    public static final int TRIMMED_FRAME_COUNT = 4;
    /**
     * Holds AnalyzeThreadTask objects and also serves as the lock shared with cancelAnalyze, so
     * building, cancelling and clearing tasks never overlap.
     */
    private ArrayList arrayAnalyzeTask;
    int analyzeThreadCount = 1;
    private boolean hasCacheOnMemory = false;
    private boolean hasError;
    /**
     * Volatile because cancelAnalyze sets it from another thread while analyze reads it.
     */
    private volatile boolean isCancelRequest = false;
    private ImageAnalyzerListener listener;
    AnalyzeParams params;
    private int frameSize = 0;

    public ImageAnalyzer(Context context, AnalyzeParams aparams, ImageAnalyzerListener listener) {
        this.params = aparams;
        this.listener = listener;
        // Two bytes per pixel is the size of a YUV 4:2:2 buffer, so 640x480 gives 614400 bytes for
        // the converted base frame.
        this.frameSize = (this.params.width * this.params.height) * 2;
        // A nonzero "debug_use_neon" setting forces the plain library even on a device that
        // supports NEON.
        int nearCancelType = AppPrefs.getSettingsPrefs(context).getInt("debug_use_neon", 0);
        if (SystemInfo.isNeonSupported() && nearCancelType == 0) {
            System.loadLibrary("sClip_NEON");
        } else {
            System.loadLibrary("sClip");
        }
        // 209715200 bytes is 200 MiB; bitmaps are kept in memory only when the heap limit is above
        // that.
        if (209715200 < Runtime.getRuntime().maxMemory()) {
            this.hasCacheOnMemory = true;
        }
        if (aparams.colorType == RSColorType.YUV_420) {
            this.analyzeThreadCount = 2;
        } else {
            this.analyzeThreadCount = 3;
        }
        this.arrayAnalyzeTask = new ArrayList();
    }

    /**
     * Blocks until every task thread has finished, so callers run it off the UI thread as
     * startAnalyze does. innerResizeCount is the number of frames.
     */
    final void analyze(int innerResizeCount, boolean shouldIncreaseResizeCount) {
        synchronized (this.arrayAnalyzeTask) {
        this.arrayAnalyzeTask.clear();
        for (int i = 0; i < this.analyzeThreadCount; i++) {
            AnalyzeThreadTask analyzeThreadTask;
            // Only task 0 receives the listener, so task callbacks come from a single task.
            if (i == 0) {
                analyzeThreadTask = new AnalyzeThreadTask(innerResizeCount, this.params, i, this.analyzeThreadCount, this.listener);
            } else {
                analyzeThreadTask = new AnalyzeThreadTask(innerResizeCount, this.params, i, this.analyzeThreadCount, null);
            }

            this.arrayAnalyzeTask.add(analyzeThreadTask);
            // Initializing inside the lock means a concurrent cancelAnalyze either sees no tasks
            // yet or every task built so far.
            analyzeThreadTask.initialize();
        }
        }
        if (innerResizeCount > 0) {
            try {
                // On an early cancel, releaseBitmaps gets null arrays, so it frees nothing, and
                // the method returns before any thread starts.
                if (this.isCancelRequest) {
                    this.releaseBitmaps(innerResizeCount, null, null);
                    this.listener.onCancel();
                    return;
                }

                // Reads sclip.input.file.1 and passes its expected length from getRequiredSize.
                byte[] baseFrameBuf = FileUtils.readFile(new File(this.params.cacheDir, "sclip.input.file." + BASE_FRAME).getPath(), this.getRequiredSize(this.params));
                int[] buf = new int[this.params.width * this.params.height];
                // YUV 4:2:0 data is widened to 4:2:2 first, because the ARGB conversion takes a
                // 4:2:2 buffer. ABGR bytes are read directly as little-endian ints.
                if (this.params.colorType == RSColorType.YUV_420) {
                    byte[] yuv422 = new byte[this.frameSize];
                    ImageConverter.convertYUV420to422(baseFrameBuf, this.params.width, this.params.height, yuv422, 0);
                    baseFrameBuf = yuv422;
                    ImageConverter.convertYUV422toABGR8888(buf, this.params.width, this.params.height, baseFrameBuf, 0);
                } else if (this.params.colorType == RSColorType.ABGR_8888) {
                    ByteBuffer bbuf = ByteBuffer.wrap(baseFrameBuf);
                    bbuf.order(ByteOrder.LITTLE_ENDIAN);
                    bbuf.asIntBuffer().get(buf);
                }
                this.listener.onStart(buf, this.params.width, this.params.height);
            } catch (Exception e) {
            }
        }
        Bitmap stitchedBitmap = null;
        Bitmap[] bitmaps = null;
        if (this.hasCacheOnMemory) {
            bitmaps = new Bitmap[innerResizeCount];

            try {
                for (int i = 0; i < innerResizeCount; i += 1) {
                    bitmaps[i] = Bitmap.createBitmap(this.params.width, this.params.height, Bitmap.Config.ARGB_8888);
                    // A null bitmap is turned into an OutOfMemoryError so that it takes the same
                    // cleanup path as a real allocation failure.
                    if (bitmaps[i] == null) {
                        throw new OutOfMemoryError();
                    }
                }

                stitchedBitmap = Bitmap.createBitmap(this.params.width, this.params.height, Bitmap.Config.ARGB_8888);
                if (stitchedBitmap == null) {
                    throw new OutOfMemoryError();
                }

            } catch (OutOfMemoryError e) {
                // Recycles whatever was allocated and clears the cache flag, so the tasks switch
                // to the file-based mode and receive a null array.
                for (int i = 0; i < innerResizeCount; i += 1) {
                    if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                        bitmaps[i].recycle();
                    }
                    bitmaps[i] = null;
                }
                System.gc();
                hasCacheOnMemory = false;
                bitmaps = null;
            }

        }

        ArrayList frames = new ArrayList(innerResizeCount);

        // This must run after the allocation step so tasks see the final cache flag and arrays,
        // which are null after a fallback. Each task gets its own rect and centre arrays, since
        // the tasks fill them at the same time.
        for (Object o : arrayAnalyzeTask) {
            AnalyzeThreadTask task = (AnalyzeThreadTask) o;
            task.setMemoryCached(this.hasCacheOnMemory);
            task.setResultObjectRef(bitmaps, stitchedBitmap, new SparseArray(innerResizeCount), new SparseArray(innerResizeCount));
        }

        ArrayList arrayThread = new ArrayList(this.arrayAnalyzeTask.size());
        for (int i = 0; i < this.arrayAnalyzeTask.size(); i++) {
            // Each task runs on its own Thread. All threads start before any join, so they work in
            // parallel.
            arrayThread.add(new Thread((Runnable) this.arrayAnalyzeTask.get(i)));
        }

        for (Object aResult : arrayThread) {
            ((Thread) aResult).start();
        }

        // An interrupt stops the wait for the remaining threads, and merging then goes ahead with
        // whatever results exist.
        try {
            for (Object aResult : arrayThread) {
                ((Thread) aResult).join();
            }

        } catch (InterruptedException e) {

        }

        for (Object o : arrayAnalyzeTask) {
            AnalyzeThreadTask task = (AnalyzeThreadTask) o;
            task.isAnalysisSucceeded();
            // The flag is OR-ed across tasks and is never cleared in this class, so one failing
            // task makes the listener receive null.
            hasError |= task.hasError();
        }

        // The other tasks' entries are copied into task 0's array. A later task overwrites any
        // index it also filled, and each sub-array is emptied afterwards.
        SparseArray mergedSparseArray = ((AnalyzeThreadTask) this.arrayAnalyzeTask.get(0)).getResultSparseArray();
        for (int i = 1; i < this.arrayAnalyzeTask.size(); i++) {
            SparseArray subSparseArray = ((AnalyzeThreadTask) this.arrayAnalyzeTask.get(i)).getResultSparseArray();
            for (int j = 0; j < innerResizeCount; j++) {
                if (subSparseArray.get(j) != null) {
                    mergedSparseArray.put(j, subSparseArray.get(j));
                }
            }
            subSparseArray.clear();
        }

        // Index 0 is skipped, so F frames give F - 1 entries (indices 1..F-1). An index no task
        // filled gets a placeholder that points at its input file.
        for (int i = 1; i < innerResizeCount; i++) {
            // The placeholder carries zero centre values, so the neighbour pass below treats it as
            // having no centre.
            if (mergedSparseArray.get(i, null) == null) {
                frames.add(new SClipFrame(null, 0, 0, 0, null, 0, 0, this.params.cacheDir.getAbsolutePath() + "/sclip.input.file." + i));
            } else {
                frames.add(mergedSparseArray.get(i));
            }
        }

        // Frames without a detected center take the center of a neighbouring frame.
        for (int i = 0; i < frames.size(); i += 1) {
            SClipFrame frame = (SClipFrame) frames.get(i);
            int k = i - 1;
            while ((frame.cx == 0) && (frame.cy == 0) && k < (frames.size() - 2)) {
                if ((k > 0) && (k < i)) {
                    k -= 1;
                } else if (k > 0) {
                    k += 1;
                } else {
                    k = i + 1;
                }
                // The rectangle is copied only when the source has one, so a frame can get a
                // centre while keeping a null rect.
                if (((SClipFrame) frames.get(k)).fgRect != null) {
                    frame.fgRect = new Rect(((SClipFrame) frames.get(k)).fgRect);
                }
                frame.cx = ((SClipFrame) frames.get(k)).cx;
                frame.cy = ((SClipFrame) frames.get(k)).cy;
            }
        }

        // The cache flag is passed after any fallback, which lets release() decide whether there
        // are bitmaps to recycle.
        SClipResult result = new SClipResult(null, frames, this.params.width, this.params.height, this.hasCacheOnMemory);
        AppSession.getInstance().setClipResult(result);


        // The presence check uses task 0, but the pixels come from the task at BASE_FRAME %
        // analyzeThreadCount.
        if (((AnalyzeThreadTask) this.arrayAnalyzeTask.get(0)).getStitchedBg() != null) {
            int stitchedBackgroundHolderIndex = BASE_FRAME % this.analyzeThreadCount;
            if (this.hasCacheOnMemory) {
                if ((stitchedBitmap != null) && (!stitchedBitmap.isRecycled())) {
                    int[] temp = ((AnalyzeThreadTask) this.arrayAnalyzeTask.get(stitchedBackgroundHolderIndex)).getStitchedBg();
                    // Copies width*height ints with a stride of width into the preallocated
                    // bitmap.
                    stitchedBitmap.setPixels(temp, 0, this.params.width, 0, 0, this.params.width, this.params.height);
                    if (AppSession.getInstance().getClipResult() != null) {
                        AppSession.getInstance().getClipResult().setBgBitmap(stitchedBitmap);
                    }
                }
            } else {
                // Without a memory cache, only the file path of the stitched background is
                // recorded in the result.
                String stitchedBackgroundImagePath = this.params.cacheDir.getAbsolutePath() + "/sclip.output.bg";
                if (AppSession.getInstance().getClipResult() != null) {
                    AppSession.getInstance().getClipResult().bg_path = stitchedBackgroundImagePath;
                }
            }
        }

        // The result stays stored in AppSession even after a cancel, although its bitmaps are
        // recycled here.
        if (!(this.isCancelRequest)) {
            if (this.hasError) {
                this.listener.onEnd(null);
            } else {
                this.listener.onEnd(AppSession.getInstance().getClipResult());
            }

        } else {
            this.releaseBitmaps(innerResizeCount, bitmaps, stitchedBitmap);
            this.listener.onCancel();
        }

        // Clearing under the lock stops a later cancelAnalyze from reaching tasks that have
        // already finished.
        synchronized (this.arrayAnalyzeTask) {
            this.arrayAnalyzeTask.clear();
        }
    }

    /**
     * Bytes per frame: 1.5 per pixel for YUV 4:2:0, 2 for YUV 4:2:2, 4 for anything else. 640x480
     * gives 460800 or 1228800.
     */
    private int getRequiredSize(AnalyzeParams params) {
        double factor = 4.0D;
        switch (params.colorType) {
            case YUV_420:
                factor = 1.5D;
                break;
            case YUV_422:
                factor = 2.0D;
                break;

            default:
                break;
        }

        // The cast truncates: a 3x3 YUV 4:2:0 frame gives 13.5, which becomes 13.
        return (int) ((double) (params.width * params.height) * factor);
    }

    /**
     * innerResizeCount must not exceed the array length. The stitched bitmap is recycled only when
     * a frame array is passed.
     */
    private void releaseBitmaps(int innerResizeCount, Bitmap[] frames,
                                Bitmap stitchedBitmap) {
        if (frames != null) {

            for (int i = 0; i < innerResizeCount; i += 1) {
                if (frames[i] != null && !frames[i].isRecycled()) {
                    frames[i].recycle();
                }
                frames[i] = null;
            }
            if (stitchedBitmap != null && !stitchedBitmap.isRecycled()) {
                stitchedBitmap.recycle();
            }
        }
    }

    /**
     * Repairs foreground data where a rect's width or height is at most 1. The first valid rect is
     * copied back over leading frames and the last valid rect forward over trailing frames, then
     * interior gaps get centres interpolated between their nearest valid neighbours. It requires a
     * non-empty list whose frames all have non-null fgRect.
     */
    private void reviseFramesInfo(ArrayList frames) {
        if (frames != null) {
            SClipFrame frame_0 = (SClipFrame) frames.get(0);
            if (frame_0.fgRect.width() <= 1 || frame_0.fgRect.height() <= 1) {
                for (int i = 0; i < frames.size(); ++i) {
                    SClipFrame frame_i = (SClipFrame) frames.get(i);
                    if (frame_i.fgRect.width() > 1 && frame_i.fgRect.height() > 1) {
                        for (int j = 0; j < i; ++j){
                            ((SClipFrame) frames.get(j)).fgRect = new Rect(frame_i.fgRect);
                            ((SClipFrame) frames.get(j)).cx = frame_i.cx;
                            ((SClipFrame) frames.get(j)).cy = frame_i.cy;
                        }
                        break;
                    }
                }
            }

            SClipFrame frame_end = (SClipFrame) frames.get(frames.size() - 1);
            if (frame_end.fgRect.width() <= 1 || frame_end.fgRect.height() <= 1) {
                // Start searching from the last frame.
                for (int i = frames.size() - 1; i > 0; --i) {
                    SClipFrame frame_i = (SClipFrame) frames.get(i);
                    if (frame_i.fgRect.width() > 1 && frame_i.fgRect.height() > 1) {
                        for (int j = frames.size() - 1; j > i; --j){
                            ((SClipFrame) frames.get(j)).fgRect = new Rect(frame_i.fgRect);
                            ((SClipFrame) frames.get(j)).cx = frame_i.cx;
                            ((SClipFrame) frames.get(j)).cy = frame_i.cy;
                        }
                        break;
                    }
                }
            }

            for (int i = 1; i < frames.size() - 1; ++i) {
                SClipFrame frame_i = (SClipFrame) frames.get(i);
                if (frame_i.fgRect.width() <= 1 || frame_i.fgRect.height() <= 1) {
                    SClipFrame prev = frame_i;
                    int prev_i = i - 1;
                    for (; prev_i >= 0; --prev_i) {
                        prev = (SClipFrame) frames.get(prev_i);
                        if (prev.fgRect.width() > 1 && prev.fgRect.height() > 1) break;
                    }
                    // When no valid earlier frame exists, prev remains frame 0 but is weighted as
                    // if it sat at i-1. The same applies to next at i+1.
                    if (prev_i < 0) {
                        prev_i = i - 1;
                    }
                    SClipFrame next = frame_i;
                    int next_i = i + 1;
                    for (; next_i < frames.size(); ++next_i) {
                        next = (SClipFrame) frames.get(next_i);
                        if (next.fgRect.width() > 1 && next.fgRect.height() > 1) break;
                    }
                    if (next_i >= frames.size()) {
                        next_i = i + 1;
                    }
                    // Linear interpolation with integer division. For example, prev at 1 with
                    // cx=100, next at 4 with cx=160 and i=2 give (100*2+160*1)/3 = 120.
                    frame_i.cx = (prev.cx * (next_i - i) + next.cx * (i - prev_i)) / (next_i - prev_i);
                    frame_i.cy = (prev.cy * (next_i - i) + next.cy * (i - prev_i)) / (next_i - prev_i);
                }
            }
            for (Object aFrames : frames) {
                SClipFrame frame_iter = (SClipFrame) aFrames;
                String l = frame_iter.fgRect.toString();
            }
        }
    }

    /**
     * Cancels only the tasks currently in the list. analyze checks the flag before decoding the
     * base frame and again after the threads end.
     */
    public void cancelAnalyze() {
        synchronized (this.arrayAnalyzeTask) {
            for (Object anArrayAnalyzeTask : this.arrayAnalyzeTask) {
                ((AnalyzeThreadTask) anArrayAnalyzeTask).cancel();
            }
        }
        this.isCancelRequest = true;
    }

    /**
     * Returns immediately; results arrive through the listener from the new thread.
     */
    public void startAnalyze() {
        new Thread(new Runnable() {
            public void run() {
                ImageAnalyzer.this.analyze(ImageAnalyzer.this.params.frameCount, true);
            }
        }).start();
    }
}
