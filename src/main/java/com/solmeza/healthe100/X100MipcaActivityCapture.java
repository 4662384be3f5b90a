package com.solmeza.healthe100;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 扫描二维码: scan a QR code. Started for a result: RESULT_OK with the extra "result" holding
 * the scanned 11-digit phone number.
 * For now it shows its title only.
 */
public class X100MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("扫描二维码");
		setContentView(title);
	}
}
