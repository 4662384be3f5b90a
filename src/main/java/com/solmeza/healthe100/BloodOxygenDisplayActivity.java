/*
 * Shows one blood oxygen reading passed in the launching Intent's extras: saturation, pulse rate,
 * read text, measurement time and an optional suggestion. setupView fills each text view only when
 * its extra is present. It then places the seekbar arrow from the saturation value through SetBar.
 * The action bar back button finishes the activity.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.view.MySeekbarBoxy;

public class BloodOxygenDisplayActivity extends BaseActivity implements
		View.OnClickListener {
	private MySeekbarBoxy myVerticalSeekbar;
	private TextView bloodoxy_saturation, bloodoxy_heartrate, bloodoxy_Read,
			bloodsugar_measurementTime;
	private String readtext;
	private String sp02;
	private String pr;
	private String measurementTime;
	private String propose;
	private TextView bloodoxy_diagResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bloodoxy_display);
		// Without extras every field stays null and the views keep their layout text.
		if (this.getIntent().getExtras() != null) {
			Bundle bunbdle = this.getIntent().getExtras();
			sp02 = bunbdle.getString("sp02");
			pr = bunbdle.getString("pr");
			readtext = bunbdle.getString("readtext");
			measurementTime = bunbdle.getString("measurementTime");
			propose = bunbdle.getString("propose");
		}
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		bloodoxy_saturation = (TextView) findViewById(R.id.bloodoxy_saturation);
		bloodoxy_heartrate = (TextView) findViewById(R.id.bloodoxy_heartrate);
		bloodoxy_Read = (TextView) findViewById(R.id.bloodoxy_Read);
		bloodsugar_measurementTime = (TextView) findViewById(R.id.bloodsugar_measurementTime);
		bloodoxy_diagResult = (TextView) findViewById(R.id.bloodoxy_diagResult);
		bloodoxy_diagResult.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		bloodoxy_Read.setMovementMethod(ScrollingMovementMethod.getInstance());
		LinearLayout bloodoxy_resultDisplay = (LinearLayout) findViewById(R.id.bloodoxy_resultDisplay);
		if (sp02 != null) {
			bloodoxy_saturation.setText(sp02);
		}
		if (pr != null) {
			bloodoxy_heartrate.setText(pr);
		}
		if (readtext != null) {
			bloodoxy_Read.setText(readtext);
		}
		if (measurementTime != null) {
			bloodsugar_measurementTime.setText(measurementTime);
		}
		// The result area is made visible only for a non-empty suggestion. Otherwise its
		// visibility stays as the layout sets it.
		if (propose != null && !propose.equals("")) {
			bloodoxy_resultDisplay.setVisibility(View.VISIBLE);
			bloodoxy_diagResult.setText(propose);
		}
		myVerticalSeekbar = (MySeekbarBoxy) findViewById(R.id.boxycusvs);
		myVerticalSeekbar
				.setOnMyVerticalSeekbarChangeListener(new MySeekbarBoxy.OnMyVerticalSeekbarChangeListener() {
					@Override
					public void onProgressChanged(MySeekbarBoxy.MoveColor moveColor) {
						Log.i("TAG", moveColor.toString());
					}
				});
		if (sp02 != null) {
			SetBar(sp02);
		}
	}

	/**
	 * Maps saturation onto the seekbar position. From 95 to 100 it gives 67 to 100 with the plain
	 * arrow; 97 gives 2*33/5 = 13, so 80. Above 80 and below 95 it gives 40 to 65 with the red
	 * arrow; 90 gives 10*27/15 = 18, so 58. Exactly 80 gives 40, below 80 gives 30. Zero or less,
	 * or over 100, leaves the arrow unset.
	 */
	private void SetBar(String msg) {
		// A value that is not a number throws NumberFormatException here.
		float f = Float.parseFloat(msg);
		int boxy_state = R.drawable.arrowred;
		int boxy_state1 = R.drawable.arrow;
		if (f == 95 || f == 95.0) {
			myVerticalSeekbar.setArr(67, boxy_state1);
		} else if (f > 95 && f <= 100) {
			// The cast truncates before the arithmetic, so 97.8 is treated as 97.
			int b = ((int) f - 95) * 33 / 5;
			myVerticalSeekbar.setArr(b + 67, boxy_state1);
		}

		else if (f < 95 && f > 80) {
			int b = ((int) f - 80) * 27 / 15;
			myVerticalSeekbar.setArr(b + 40, boxy_state);
		} else if (f == 80 || f == 80.0) {
			myVerticalSeekbar.setArr(40, boxy_state);
		} else if (f < 80 && f > 0) {
			myVerticalSeekbar.setArr(30, boxy_state);
		}
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("血氧");
		// Passing this activity as the listener is why onClick handles actionbar_left_btn.
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.actionbar_left_btn:
			finish();
			break;

		default:
			break;
		}

	}
}
