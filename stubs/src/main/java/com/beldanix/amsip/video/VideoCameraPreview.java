/* Stands in for the native SIP/media engine's camera preview view (not served by any registry). */
package com.beldanix.amsip.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview and hands its frames to the preview callback.
 */
public class VideoCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCallback;
	private boolean mSurface;

	public VideoCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setPreviewCallback(Camera.PreviewCallback cb) {
		mPreviewCallback = cb;
	}

	/** Null detaches; a camera is attached and its preview started once the surface exists. */
	public void setCamera(Camera camera) {
		if (switchCamera(camera))
			camera.startPreview();
	}

	/** As setCamera, but the caller starts the preview. */
	public boolean switchCamera(Camera camera) {
		mCamera = camera;
		if (camera == null || !mSurface)
			return false;
		try {
			camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e("VideoCameraPreview", "setPreviewDisplay", e);
			return false;
		}
		camera.setPreviewCallback(mPreviewCallback);
		return true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mSurface = true;
		setCamera(mCamera);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurface = false;
	}
}
