/*
 * Opens the camera in onResume and releases it in onPause, rebuilding the ZBar scanner and the
 * preview view each time, so the camera is held only while the screen is in front. Each preview
 * frame is handed to the scanner as a greyscale Y800 image. The first frame that yields non-empty
 * text stops the preview and returns that text, trimmed.
 */
package com.solmeza.healthe100;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.camera.CameraHelper;
import com.solmeza.healthe100.camera.CameraPreview;
import com.solmeza.healthe100.utils.StringHelper;

/**
 * 扫描二维码: scan a QR code. Started for a result: RESULT_OK with the extra "result" holding
 * the scanned 11-digit phone number. Scans the back camera's preview frames as
 * camera.CameraActivity does.
 */
public class X100MipcaActivityCapture extends Activity implements View.OnClickListener {
	private Camera mCamera;
	private ImageScanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		findViewById(R.id.promptbtn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When no camera can be opened, the screen closes without setting a result, which the
		// caller receives as RESULT_CANCELED.
		mCamera = CameraHelper.getCameraInstance(false);
		if (mCamera == null) {
			finish();
			return;
		}
		scanner = new ImageScanner();
		// A density of 3 makes ZBar scan every third row and column, trading some accuracy for
		// speed on each frame.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Old preview views are removed first, because onResume runs again after every pause and
		// would otherwise stack previews.
		preview.removeAllViews();
		preview.addView(new CameraPreview(this, mCamera, previewCb, autoFocusCB));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is cleared before release, so no frame reaches the scanner after the
			// camera is gone.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Y800 makes ZBar read only width×height greyscale bytes, the luminance at the start
			// of the frame.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			// Zero means nothing was decoded; the frame is dropped and the next one is tried.
			if (scanner.scanImage(barcode) == 0) {
				return;
			}
			String body = "";
			// When several symbols decode in one frame, the last non-empty one wins.
			for (Symbol sym : scanner.getResults()) {
				if (StringHelper.isText(sym.getData())) {
					body = sym.getData();
				}
			}
			if (StringHelper.isText(body)) {
				// The callback is removed and the preview stopped before the result is set, so
				// later frames cannot set a second result.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				Intent intent = new Intent();
				intent.putExtra("result", body.trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	/**
	 * Passed to CameraPreview; focus results are ignored here.
	 */
	private Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.promptbtn_cancel) {
			finish();
		}
	}
}
