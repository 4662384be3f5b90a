/*
 * Shows a finished blood pressure reading passed in intent extras. onCreate fills the three value
 * views, then showReading fills the reading text and time and reveals the suggestion block when
 * there is one. The action bar's left button only finishes.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branemex.health.e100.R;

/**
 * 血压 result: systolic ("hight", so spelt by every caller), diastolic ("low"), heart rate
 * ("heartRate"), the reading text ("readtext"), the measurement time and, when there is one, the
 * doctor's suggestion ("propose").
 */
public class BloodPressDisplayActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bloodpress_display);
		getActivityHelper().setActionBarTitle("血压");
		getActivityHelper().setupActionLeftButton("返回", this);
		// Callers must pass extras. With none, getExtras() returns null and the reads below throw.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.bloodpress_high)).setText(extras.getString("hight"));
		((TextView) findViewById(R.id.bloodpress_low)).setText(extras.getString("low"));
		((TextView) findViewById(R.id.bloodpress_heartrate)).setText(extras.getString("heartRate"));
		showReading(extras, R.id.bloodpress_Read, R.id.bloodpress_measurementTime,
				R.id.bloodpress_resultDisplay, R.id.bloodpress_diagResult);
	}

	/** The reading text, the time and the doctor's suggestion, shown only when there is one. */
	private void showReading(Bundle extras, int read, int time, int resultDisplay, int diagResult) {
		((TextView) findViewById(read)).setText(extras.getString("readtext"));
		((TextView) findViewById(time)).setText(extras.getString("measurementTime"));
		// Null, the empty string and the literal text "null" all count as no suggestion.
		String propose = extras.getString("propose");
		if (propose != null && propose.length() > 0 && !propose.equals("null")) {
			// The block is only ever made visible here, so with no suggestion it keeps the
			// visibility set in the layout.
			findViewById(resultDisplay).setVisibility(View.VISIBLE);
			((TextView) findViewById(diagResult)).setText(propose);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left action bar button is registered with this listener.
		if (v.getId() == R.id.actionbar_left_btn) {
			finish();
		}
	}
}
