/*
 * Starts the preview only from surfaceChanged, which fires once the surface has a size and again
 * on each change, so every call stops and restarts the preview on the current holder.
 * surfaceCreated and surfaceDestroyed do nothing, leaving stopping and releasing the camera to the
 * owner that passed it in.
 */
package com.solmeza.healthe100.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview and, once it runs, feeds its frames to the preview callback and starts
 * one auto focus; the owner keeps refocusing from the focus callback and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = CameraPreview.class.getSimpleName();

	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCallback;
	private Camera.AutoFocusCallback mAutoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCallback;
		mAutoFocusCallback = autoFocusCallback;
		// Without this registration, none of the surface callbacks run and the preview never
		// starts.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// CameraActivity still builds the preview when no camera opened (it is finishing then).
		if (mCamera == null) {
			return;
		}
		// surfaceChanged can run more than once, so the running preview is stopped before the
		// display and orientation are set again.
		mCamera.stopPreview();
		// The camera sensor is landscape; turn the picture upright on a portrait screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCamera.setDisplayOrientation(90);
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay", e);
			// On failure the preview is left stopped, and no callback or focus is set.
			return;
		}
		// Set before startPreview so the first frames already reach the callback.
		mCamera.setPreviewCallback(mPreviewCallback);
		mCamera.startPreview();
		// Android needs a running preview for autoFocus, hence after startPreview; only one focus
		// is asked for here.
		mCamera.autoFocus(mAutoFocusCallback);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
