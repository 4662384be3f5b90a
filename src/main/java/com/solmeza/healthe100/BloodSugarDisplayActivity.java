/*
 * Shows one blood sugar result from intent extras. onCreate sets the value and turns the period
 * code into its label, then showReading fills the reading text and time and reveals the suggestion
 * block only when a suggestion is given.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branemex.health.e100.R;

/**
 * 血糖 result: the reading ("sugar", mmol/L), its period ("selectPosition": "0" fasting, "1" before
 * a meal, otherwise two hours after a meal), the reading text ("readtext"), the
 * measurement time and, when there is one, the doctor's suggestion ("propose").
 */
public class BloodSugarDisplayActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bloodsugar_display);
		getActivityHelper().setActionBarTitle("血糖");
		getActivityHelper().setupActionLeftButton("返回", this);
		// Callers must pass extras. With none, getExtras() returns null and the reads below throw.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.bloodsugar_text)).setText(extras.getString("sugar"));
		// Compared as "0".equals(period), so a missing extra does not throw. Anything other than
		// "0" or "1", null included, shows the after-meal label 餐后2小时.
		String period = extras.getString("selectPosition");
		((TextView) findViewById(R.id.bloodsugar_period)).setText("0".equals(period) ? "空腹" : "1".equals(period) ? "餐前"
				: "餐后2小时");
		showReading(extras, R.id.bloodsugar_Read, R.id.bloodsugar_measurementTime,
				R.id.bloodsugar_resultDisplay, R.id.bloodsugar_diagResult);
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
