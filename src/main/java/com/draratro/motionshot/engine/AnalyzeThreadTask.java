/*
 * Runs the motion analysis for one worker out of several that share a frame sequence cached as
 * numbered input files. run feeds frame 0, every mThreadTotalNum-th middle frame starting at
 * mThreadIndex + 1, and the final frame into an SClip engine, then stitches them. It then re-reads
 * each stitched frame and extracts its aligned foreground into a caller-supplied bitmap or an
 * output file. Foreground boxes and centres go into shared sparse arrays keyed by global frame
 * index and are trimmed to the largest box, and one SClipFrame is stored per frame. initialize and
 * setResultObjectRef must be called before run.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import com.draratro.motionshot.Util.FileUtils;
import com.draratro.motionshot.video.RSColorType;

import java.io.File;
import java.util.ArrayList;

public class AnalyzeThreadTask implements Runnable {
	private ImageAnalyzerListener listener;
	AnalyzeParams mParams;
	int mFrameCount;
	int mThreadIndex;
	int mThreadTotalNum;
	SparseArray fgSparseFrames;
	byte[] mReadBuffer;
	int[] mAnalyzeBuffer;
	boolean mIsSucceeded = false;
	/**
	 * Checked between frames by run; once set, run releases the engine and returns without marking
	 * success. It is also set internally when frame 0 cannot be read or a foreground extraction
	 * fails.
	 */
	boolean isCancelRequested = false;
	/**
	 * When true, foregrounds go into fgBitmap and the stitched background into mAnalyzeBuffer;
	 * when false, both are written as files under the cache directory.
	 */
	boolean hasCacheOnMemory = true;
	Bitmap[] fgBitmap;
	Bitmap bgBitmap;
	SparseArray arrayRect;
	SparseArray arrayCenterPoint;
	private boolean hasError = false;
	
	public AnalyzeThreadTask(int frameCount, AnalyzeParams params, int threadIndex, int threadTotalNum, ImageAnalyzerListener listener) {
		mParams = params;
		mFrameCount = frameCount;
		mThreadIndex = threadIndex;
		mIsSucceeded = false;
		isCancelRequested = false;
		mThreadTotalNum = threadTotalNum;
		this.listener = listener;
	}
	
	/**
	 * Uses only the first foreground box (the loop runs once for k = 0), with the frame width and
	 * height as starting minimums, so the local width and height end up holding the left and top
	 * edges. Returns null when the engine reports no foreground.
	 */
	private Rect getFgRect(SClip sclip, int frameNum, short[] centerX, short[] centerY, int threadIndex) {
		int fg = sclip.get_fg_num(frameNum, threadIndex);
		int width = mParams.width;
        int height = mParams.height;
        int right = 0;
        int bottom = 0;
        if(fg > 0) {
	        short[] xMin = new short[16];
			short[] yMin = new short[16];
			short[] xMax = new short[16];
			short[] yMax = new short[16];		
        	sclip.get_fg_bbox(frameNum, xMin, yMin, xMax, yMax, centerX, centerY, threadIndex);
        	for(int k = 0; k <= 0; k++) {
        		width = Math.min(width, xMin[k]);
        		height = Math.min(height, yMin[k]);
        		right = Math.max(right, xMax[k]);
        		bottom = Math.max(bottom, yMax[k]);
        	}
        	return new Rect(width, height, right, bottom);
        }
        return null;
	}
	
	/**
	 * YUV_420 uses 1.5 bytes per pixel, YUV_422 2 and every other type 4. For example, 640x480
	 * YUV_420 gives 460800.
	 */
	private int getRequiredSize(AnalyzeParams params) {
		double mul = 4.0;
		switch (params.colorType) {
		case YUV_420:
			mul = 1.5;
			break;
		case YUV_422:
			mul = 2.0;
			break;
		case ARGB_8888:
		default:
			mul = 4.0;
			break;
		}
		
		return (int)(params.width * params.height * mul);
	}
	
	public void cancel() {
		isCancelRequested = true;
	}
	
	public SparseArray getResultSparseArray() {
		return fgSparseFrames;
	}
	
	public int[] getStitchedBg() {
		return mAnalyzeBuffer;
	}

	public boolean hasError() {
		return hasError;
	}
	
	/**
	 * Allocates the read buffer with the same per-format size that getRequiredSize computes, plus
	 * one int per pixel for aligned foreground and background output. Every frame index is
	 * pre-filled with null, so frames this thread never fills still have an entry.
	 */
	public void initialize() {
		if(mParams.colorType == RSColorType.YUV_420) {
			mReadBuffer = new byte[(int)(mParams.width * mParams.height * 1.5)];
		}
		else if (mParams.colorType == RSColorType.YUV_422) {
			mReadBuffer = new byte[(mParams.width * mParams.height) << 1];
		}
		else {
			mReadBuffer = new byte[(mParams.width * mParams.height) << 2];
		}
		mAnalyzeBuffer = new int[mParams.width * mParams.height];
		fgSparseFrames = new SparseArray(mFrameCount);
		for (int i = 0; i < mFrameCount; i++) {
			fgSparseFrames.append(i, null);
		}
	}
	
	public boolean isAnalysisSucceeded() {
		return mIsSucceeded;
	}
	
	@Override
	public void run() {
		// Only frames 1 to mFrameCount-2 are split among threads, and every thread also adds frame
		// 0 and the last frame, hence the +2. Example: 10 frames, 3 threads, thread 0: (8 + 2) / 3
		// + 2 = 5, covering frames 0, 1, 4, 7 and 9.
		int	 analyze_frm_num = mFrameCount - 2;
		int num_per_threads = (analyze_frm_num + (mThreadTotalNum- mThreadIndex - 1)) / mThreadTotalNum +2;
		int threadTotalNum = mThreadTotalNum;
		int colorFormat = RSColorType.toColorFormat(mParams.colorType);
		SClip sclip = new SClip();
		sclip.start(mParams.width, mParams.height, num_per_threads,
				!mParams.isExposureLocked, mThreadIndex);
		
		// Initial frame
		int fileIndex = 0;
		int index = 0;
		// A failure reading or adding frame 0 sets the cancel flag, so run stops at the next check
		// without reporting success.
		try {
		    File file = new File(mParams.cacheDir, "sclip.input.file." + String.valueOf(fileIndex));	
		    FileUtils.readFile(mReadBuffer, file.getPath(), getRequiredSize(mParams));
	        sclip.addFrameBuffer(mReadBuffer, mParams.width, mParams.height, colorFormat, mThreadIndex);
	        index++;
	        if(!isCancelRequested){
		       if(listener != null) listener.onProgress(null, 300*index / num_per_threads, false);
	        }
        } catch (Exception e1) {
        	isCancelRequested = true;
        }
		
		// Add
		boolean isRuntimeError = false;
		for(int k = mThreadIndex + 1; k < mFrameCount-1; k += threadTotalNum) {
			if(isCancelRequested) {
				sclip.release(mThreadIndex);
				return ;
			}
			
			fileIndex = k;
		    File file = new File(mParams.cacheDir, "sclip.input.file." + String.valueOf(fileIndex));	
	        try {
	    		FileUtils.readFile(mReadBuffer, file.getPath(), getRequiredSize(mParams));

				if(sclip.addFrameBuffer(mReadBuffer, mParams.width, mParams.height, colorFormat, mThreadIndex) == SClip.OE_RET.OEL_SUCCESS) {
					index++;
			        if(!isCancelRequested){
			        	if(listener != null) listener.onProgress(null, 300*index / num_per_threads, false);
			        }
				}
				else {
					// An engine rejection after global frame 5 only stops adding frames, and
					// stitching then proceeds with what was already added. At frame 5 or earlier
					// the thread releases the engine and gives up without success. The
					// read-exception branch below follows the same rule.
					if ( k > 5 ) { 
						isRuntimeError = true;
						break;
					}
					else {
						sclip.release( mThreadIndex );
						return ;
					}
				}
	        } catch (Exception e1) {
				if ( k > 5) {
					isRuntimeError = true;
				}
				else {
					sclip.release( mThreadIndex );
					return ;
				}
				break;
	        }
	        
	        
		}
		
		if(isCancelRequested) {
			sclip.release(mThreadIndex);
			return ;
		}
		
		// Last frame
		if(!isRuntimeError) {
			// This step is skipped after a runtime error, and a failure inside it is ignored, so
			// stitching still runs without the last frame.
			try {
				fileIndex  = mFrameCount - 1;
			    File file = new File(mParams.cacheDir, "sclip.input.file." + String.valueOf(fileIndex));	
				FileUtils.readFile(mReadBuffer, file.getPath(), getRequiredSize(mParams));
				sclip.addFrameBuffer(mReadBuffer, mParams.width, mParams.height, colorFormat, mThreadIndex);
				index++;
			   if(!isCancelRequested) {
			   	  if(listener != null) listener.onProgress(null, 300*index / num_per_threads, false);
			   }
			} catch (Exception e1) {
			
			}
		}
		
		// Stitch each frames
		if(!isCancelRequested) {
			
	     // The stitch result gives the range of this thread's local frame numbers that are
	     // processed below.
	     SClip.OEL_STITCH_RESULT result = sclip.stitch(mThreadIndex);

	     index = 0;
	     int gIndex = 0;  // Global file index
	     for(int j = result.f_start; j <= result.f_end; j++) {
	    	   // Maps local frame j back to a global file index. With 3 threads, thread 0's local
	    	   // frame 2 is global frame (2 - 1) * 3 + 1 = 4, the second middle frame it added.
	    	   gIndex = ((j - 1) * mThreadTotalNum + (mThreadIndex + 1));
			   if(isCancelRequested) {
					sclip.release(mThreadIndex);
					return ;
				}		        

			    File file = new File(mParams.cacheDir, "sclip.input.file." + String.valueOf(gIndex));	
		        try {
		        	FileUtils.readFile(mReadBuffer, file.getPath(), getRequiredSize(mParams));
		        	index++;		
		        
		        	// Progress runs from 0 to 300 while frames are added and from 300 to 1000
		        	// here. For example, the second of four stitched frames reports 300 + 700 * 2
		        	// / 4 = 650.
		        	int percent = 300 + 700 * index / (result.f_end - result.f_start + 1);
		        	// With 3 threads, every fourth local frame is flagged as a preview.
		        	boolean preview = (j % (mThreadTotalNum + 1)) == 0;
		        	if(hasCacheOnMemory) {
		        		// fgBitmap must hold a bitmap at gIndex; if it does not, the exception is
		        		// handled by the catch below like any other failure.
		        		sclip.get_aligned_fg(mAnalyzeBuffer, j, mReadBuffer, true, colorFormat, mThreadIndex);
			        	Bitmap bitmap = fgBitmap[gIndex];
			   
		            	bitmap.setPixels(mAnalyzeBuffer, 0, mParams.width, 0, 0, mParams.width, mParams.height);
		            	if(listener != null ) listener.onProgressBitmap(bitmap, percent, preview);
		        	}
		        	else {
		        		String filePath = mParams.cacheDir.getAbsolutePath() + "/sclip.output.fg." + gIndex;
		        		sclip.save_aligned_fg(filePath, j, mReadBuffer, true, colorFormat, mThreadIndex);
		            	if(listener != null ) listener.onProgress(filePath, percent, preview);
		        	}
		        }
		        catch (Exception e2) {
		        	// Any read or extraction failure cancels the remaining work and marks an
		        	// error, which hasError then reports.
		        	isCancelRequested = true;
		        	hasError = true;
		        }
			}
			
	     if(isCancelRequested) {
	    	 sclip.release(mThreadIndex);
			 return;
	     }
		        
	     String filePath = mParams.cacheDir.getAbsolutePath()+"/sclip.output.bg";

		        // Get foreground bounding box
			for(int u = result.f_start; u <= result.f_end; u++) {
				// The box and centre lists are stored under the global index, so results from all
				// threads land in the same shared arrays.
				gIndex = ((u-1) * mThreadTotalNum + (mThreadIndex + 1));
				int fg = sclip.get_fg_num(u,mThreadIndex);		
				ArrayList<Rect> rs = new ArrayList<Rect>(fg);
				ArrayList<Point> lp = new ArrayList<Point>(fg);
			    short[] centerX = new short[16];
			    short[] centerY = new short[16];
			    short[] xMin = new short[16];
			    short[] yMin = new short[16];
			    short[] xMax = new short[16];
			    short[] yMax = new short[16];
			    sclip.get_fg_bbox(u,xMin,yMin,xMax,yMax,centerX,centerY, mThreadIndex);	
			    
			    Rect	r = null;
			    Point	p = null;
				for(int k = 0; k < fg; k++) {
					r  = new Rect(xMin[k], yMin[k], xMax[k], yMax[k]);
					rs.add(r);
					p = new Point(centerX[k], centerY[k]);
					lp.add(p);
				}
					
				arrayRect.put(gIndex,rs);
				arrayCenterPoint.put(gIndex, lp);
			}
			
			// Keep only the largest foreground box (and its center) per frame
			for(int u = result.f_start; u <= result.f_end; u++) {
				gIndex = ((u-1) * mThreadTotalNum + (mThreadIndex + 1));
				ArrayList<Rect> rs = arrayRect.get(gIndex) != null? (ArrayList<Rect>) arrayRect.get(gIndex):null;
				
				if(rs != null &&(rs.size() > 0)) {
					int maxIndex = 0;
					int maxValue = 0;
					for(int i = 0; i < rs.size(); i++) {
						Rect rect = (Rect) rs.get(i);
						int w = rect.width();
						int h = rect.height();
						// The strictly-greater comparison keeps the first of boxes with equal
						// area: a 10x10 box followed by a 20x5 box keeps the 10x10 one. The centre
						// at the same index is kept below, which relies on both lists having been
						// built in the same order.
						if(w * h > maxValue) {
							maxIndex = i;
							maxValue = w*h;
						}
					}
					Rect rect = (Rect) rs.get(maxIndex);
					rs.clear();
					rs.add(rect);
					if(arrayCenterPoint.get(gIndex) != null && arrayCenterPoint.size() > 0) {
						Point p = (Point) ((ArrayList<Point>) arrayCenterPoint.get(gIndex)).get(maxIndex);
						((ArrayList<Point>) arrayCenterPoint.get(gIndex)).clear();
						((ArrayList<Point>) arrayCenterPoint.get(gIndex)).add(p);						
					}

				}
			}

	      // In memory mode, each thread's stitched background is left in mAnalyzeBuffer for
	      // getStitchedBg. In file mode, only thread 0 writes the background file.
	      if(hasCacheOnMemory){
	        	sclip.get_stitched_bg(mAnalyzeBuffer, mThreadIndex);
	     } else if(mThreadIndex == 0) {
		        	sclip.save_stitched_bg(filePath, mThreadIndex);			        	
	     }            
	     
	     if(isCancelRequested) {
				sclip.release(mThreadIndex);
				return ;
			}


					
	     for(int u = result.f_start; u <= result.f_end; u++) {
				gIndex = ((u - 1) * mThreadTotalNum + (mThreadIndex + 1));
				ArrayList<Rect> rs = (ArrayList<Rect>) arrayRect.get(gIndex);
				// Frames with no foreground box get an empty rectangle and a centre of (0,0).
				Rect r = (rs!=null && (rs.size() > 0)) ? (Rect) ((ArrayList<Rect>)arrayRect.get(gIndex)).get(0) :new Rect(0,0,0,0);
				Point p = (rs!=null && (rs.size() > 0)) ? (Point) ((ArrayList<Point>)arrayCenterPoint.get(gIndex)).get(0) : new Point(0,0);
				
				SClip.OEL_VECTOR v = sclip.get_fg_mvector(u, mThreadIndex);
				SClipFrame sClipFrame = new SClipFrame(mParams.cacheDir.getAbsolutePath()+"/sclip.output.fg." + gIndex, v.u, v.v, v.r, r,
						p.x,p.y, mParams.cacheDir.getAbsolutePath()+"/sclip.input.file." + gIndex);
				// The bitmap is moved into the frame, and its slot in the shared array is cleared
				// so the array no longer references it.
				if (fgBitmap != null && fgBitmap[gIndex] != null) { 
					sClipFrame.setBitmap(fgBitmap[gIndex]);
					fgBitmap[gIndex] = null;
				}
				// Replaces the null placeholder that initialize put at this index.
				fgSparseFrames.append(gIndex, sClipFrame);
			}

	     
			sclip.release(mThreadIndex);
		 // Success is set only on this path; every early return leaves it false.
		 mIsSucceeded = true;
		 return;
		}
		else {
			sclip.release(mThreadIndex);			
		}
	}    

	public void setMemoryCached(boolean hasCache) {
		hasCacheOnMemory = hasCache;
	}

	public void setResultObjectRef(Bitmap[] fgBitmap, Bitmap bgBitmap, SparseArray rectArray,	SparseArray pointArray) {
		this.fgBitmap = fgBitmap;
		this.bgBitmap = bgBitmap;
		this.arrayRect = rectArray;
		this.arrayCenterPoint = pointArray;
	}

}
