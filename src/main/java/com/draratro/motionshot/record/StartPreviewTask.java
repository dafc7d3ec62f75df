/*
 * Opens and configures the camera of a Preview off the UI thread, then binds it to a
 * SurfaceTexture. preview.paused is set true before the work and reset on completion or
 * cancellation. A finished run notifies the preview listener even if setup threw, since exceptions
 * are swallowed, while a cancelled run releases the camera.
 */
package com.draratro.motionshot.record;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;

import java.util.List;

final class StartPreviewTask extends AsyncTask
{
	private Preview preview;
	private SurfaceTexture surfaceTexture;
	
	public StartPreviewTask(Preview preview, SurfaceTexture surfaceTexture)
	{
		this.preview = preview;
		this.surfaceTexture = surfaceTexture;
	}
	
	@Override
	protected final Object doInBackground(Object... params)
	{
		return configureCamera();
	}
	
	private Void configureCamera()
	{
		try
		{
			preview.openCamera();
			// Each isCancelled check lets a cancel stop the setup between camera calls;
			// onCancelled then releases the camera.
			if(preview.isCameraReady() && !isCancelled())
			{
				// Set camera configuration
				Camera.Parameters parameters = preview.camera.getParameters();
				// The preview size is chosen only once and kept for later runs: findBestSizeIndex
				// gives the index into the supported sizes.
				if(preview.previewSize == null)
				{
					final List<Camera.Size> cameraSizes = preview.getSupportedSizes();
					final int index = preview.findBestSizeIndex();
					preview.previewSize = cameraSizes.get(index);
				}
                if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
				if(!isCancelled())
				{
					preview.camera.setParameters(parameters);
					if(!isCancelled())
					{
						preview.camera.setPreviewTexture(surfaceTexture);
						if(!isCancelled())
						{
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Camera setup failures are ignored
		}
		return null;
	}
	
	@Override
	protected final void onCancelled(Object result)
	{
		preview.paused = false;
		if(preview.isCameraReady())
		{
			preview.camera.release();
			preview.camera = null;
		}
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute((Void)result);
		if(preview.previewListener != null)
		{
			preview.previewListener.onCameraOpened();
		}
		preview.paused = false;
	}
	
	@Override
	protected final void onPreExecute()
	{
		preview.paused = true;
	}
}
