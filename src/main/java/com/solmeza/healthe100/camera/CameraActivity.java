/*
 * Barcode scanning screen built on the ZBar ImageScanner. Each onResume opens a camera through
 * CameraHelper, attaches a CameraPreview wired to previewCb and autoFocusCB, and overlays a
 * ZbarImageView. Four seconds later startScan enables scanning and the scan line. From then on
 * every preview frame is passed to the scanner. On a hit, the preview stops and the symbol text
 * goes back to the caller as the "data" extra with RESULT_OK. Focus is repeated in a loop: each
 * completed focus posts doAutoFocus one second later. onPause releases the camera and stops that
 * loop through previewing.
 */
package com.solmeza.healthe100.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.StringHelper;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 条码扫描activity
 */
public class CameraActivity extends Activity implements View.OnClickListener {

	public static final String Tag = CameraActivity.class.getName();

	private Camera mCamera;
	private CameraPreview mPreview;
	private ZbarImageView mZbarImageView;

	private AnimationDrawable animationDrawable;
	private String qrcode_pwd;
	static {
		// Loads the native iconv library once, when the class is first loaded, before any
		// ImageScanner is created.
		System.loadLibrary("iconv");
	}

	ImageScanner scanner;
	private TextView tv_title;

	/**
	 * Passed unchanged to CameraHelper.getCameraInstance and never changed in this class.
	 */
	boolean isFont = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_card_prompt_top);
	}

	private final int START_Animation = 100;
	private final int STOP_Animation = 110;
	private VipHandler autoFocusHandler = new VipHandler();

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = CameraHelper.getCameraInstance(isFont);
		// When no camera instance is returned, the activity is asked to finish.
		if (mCamera == null) {
			finish();
		}
		// doAutoFocus reads this flag and only calls autoFocus while it is true.
		previewing = Boolean.TRUE;
		scanner = new ImageScanner();
		// Setting the density to 3 on both axes makes ZBar scan every third row and column, which
		// trades some sensitivity for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		mPreview = new CameraPreview(CameraActivity.this, mCamera, previewCb,
				autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Views from the previous resume are removed before the new ones are added.
		preview.removeAllViews();
		preview.addView(mPreview);
		preview.addView(getLayoutInflater().inflate(R.layout.barcode_item_image,
				null));
		mZbarImageView = (ZbarImageView) findViewById(R.id.zbar_image);
		mZbarImageView.setLineEnable(Boolean.FALSE);
		tv_title = (TextView) findViewById(R.id.vip_tv_title);

		Button back = (Button) findViewById(R.id.promptbtn_cancel);
		if (back != null) {
			back.setOnClickListener(this);
		}

		autoFocusHandler.sendEmptyMessage(START_Animation);
		// Until startScan runs, previewCb ignores frames, so nothing is decoded in the first four
		// seconds after resume.
		autoFocusHandler.postDelayed(startScan, 4000);
	}

	/**
	 * Set by startScan and read in previewCb on every frame. It is never reset, so after a pause
	 * and resume, scanning starts at once instead of after the delay.
	 */
	private volatile boolean isStartScan = Boolean.FALSE;
	private Runnable startScan = new Runnable() {
		public void run() {
			isStartScan = Boolean.TRUE;
			mZbarImageView.setLineEnable(Boolean.TRUE);
			if (autoFocusHandler != null) {
				// Removes any other pending post of this same runnable, such as one queued by a
				// later onResume.
				autoFocusHandler.removeCallbacks(this);
			}
			if (tv_title != null) {
				tv_title.setText("条码扫描");
			}
		}
	};

	private class VipHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	private boolean barcodeScanned = Boolean.FALSE;

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
		autoFocusHandler.sendEmptyMessage(STOP_Animation);
	}

	private boolean previewing = Boolean.TRUE;

	/**
	 * previewing is cleared and the preview callback detached before release, so neither
	 * doAutoFocus nor previewCb reaches the released camera.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = Boolean.FALSE;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing) {
				// Each autoFocus completion calls autoFocusCB, which posts this runnable again
				// after 1000 ms and keeps focusing.
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			if (isStartScan) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				// Y800 tells ZBar to read the buffer as 8-bit greyscale of width × height, so only
				// the leading luminance bytes of the frame are used.
				Image barcode = new Image(size.width, size.height, "Y800");
				barcode.setData(data);
				int result = scanner.scanImage(barcode);
				// Any nonzero return from scanImage stops the preview before the symbols are read,
				// so no further frames arrive.
				if (result != 0) {
					previewing = Boolean.FALSE;
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					SymbolSet syms = scanner.getResults();
					String mBody = "";
					// If several symbols are found, the last one with non-empty text wins, because
					// each overwrites mBody.
					for (Symbol sym : syms) {
						String body = sym.getData();
						if (StringHelper.isText(body)) {
							try {
								String mData = new String(sym.getData());
								mBody = mData;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					mZbarImageView.setLineEnable(Boolean.FALSE);

					// If no symbol had text, the preview stays stopped and the activity stays open
					// with no result set.
					if (StringHelper.isText(mBody)) {
						// The launching intent is reused as the result intent, with the decoded
						// text under "data".
						Intent intent = getIntent();
						intent.putExtra("data", mBody);
						CameraActivity.this.setResult(RESULT_OK, intent);
						CameraActivity.this.finish();
					}

				}
			}

		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		// The success flag is ignored, so focusing is retried after one second whether it worked
		// or not.
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				autoFocusHandler.postDelayed(doAutoFocus, 1000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.promptbtn_cancel:
			finish();
			break;
		}

	}

}
