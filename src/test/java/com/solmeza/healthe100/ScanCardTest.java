/*
 * Checks the login's scan path end to end with a back camera registered on ShadowCamera. The
 * welcome screen leads to login, the scan button starts CameraActivity, and a frame carrying a
 * Code 128 barcode is fed through the camera's preview callback. Frames are read only once four
 * seconds of main-looper time have passed, after which the activity finishes with the decoded text
 * in the result extra "data".
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.branemex.health.e100.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.solmeza.healthe100.camera.CameraActivity;
import com.solmeza.healthe100.camera.CameraPreview;

/** The login's scan button opens the camera, which reads a service card's barcode and returns it. */
@RunWith(RobolectricTestRunner.class)
public class ScanCardTest {

	/** A grey preview frame (Y plane first) showing the barcode, as the camera would give it. */
	private static byte[] frame(String text, int width, int height) {
		// The code is requested at width-40 by height/2 and drawn 20 pixels in and height/4 down;
		// at 640x480 the buffer is 460,800 bytes and the bars cover rows 120 to 359.
		BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width - 40, height / 2);
		// Room for a full luminance plane followed by half as many colour bytes; only the
		// luminance part is drawn, and 255 everywhere keeps the background white.
		byte[] data = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(data, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					data[(y + height / 4) * width + x + 20] = 0;
				}
			}
		}
		return data;
	}

	@Test
	public void aCardBarcodeIsReadAndReturned() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers back-facing camera 0 so that CameraActivity has one to open.
		ShadowCamera.addCameraInfo(0, back);
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.btnCaptureLog).performClick();
		Intent toCamera = shadowOf(login).getNextStartedActivity();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();

		// the host's surface is ready: the preview starts and feeds its frames to the scanner
		ViewGroup holder = (ViewGroup) camera.findViewById(R.id.cameraPreview);
		CameraPreview preview = (CameraPreview) holder.getChildAt(0);
		// Firing surfaceChanged on the holder from getFakeSurfaceHolder is what starts the
		// preview.
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		// The camera sits in a private field of the activity and is read by reflection to drive
		// its shadow.
		Field f = CameraActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera device = (Camera) f.get(camera);
		assertTrue(shadowOf(device).isPreviewing());
		// The frame is built at the preview size the camera reports, so the scanner reads it with
		// matching dimensions.
		Camera.Size size = device.getParameters().getPreviewSize();
		byte[] data = frame("5512345678901234", size.width, size.height);

		// frames of the first four seconds are not read
		shadowOf(device).invokePreviewCallback(data);
		assertFalse(camera.isFinishing());
		// Advances the main looper's clock four seconds without real waiting, so the second,
		// identical frame is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		shadowOf(device).invokePreviewCallback(data);
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals("5512345678901234", shadowOf(camera).getResultIntent().getStringExtra("data"));
	}
}
