/*
 * Walks the camera list for the first camera facing the wanted way and opens only that one. A
 * second front or back camera is never tried, even when opening the first one fails.
 */
package com.solmeza.healthe100.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens the device camera.
 */
public class CameraHelper {

	private static final String TAG = CameraHelper.class.getSimpleName();

	/**
	 * Opens the first front camera when front is true, otherwise the first back camera; null when
	 * there is none or it cannot be opened (for example, another app holds it).
	 */
	public static Camera getCameraInstance(boolean front) {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// One CameraInfo is reused and refilled for each index.
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				try {
					return Camera.open(i);
				} catch (RuntimeException e) {
					Log.e(TAG, "camera " + i + " not available", e);
					return null;
				}
			}
		}
		return null;
	}
}
