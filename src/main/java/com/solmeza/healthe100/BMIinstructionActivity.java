/*
 * Shows a BMI explanation screen whose content comes entirely from the layout; setupView does
 * nothing, and onClick handles only the action-bar back button.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branemex.health.e100.R;

public class BMIinstructionActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView BMI_data;
	private TextView BMI_suggestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_bmiinstruction);
		this.setupRootLayout();
	}

	private void setupRootLayout() {
		this.setupActionBar();
		this.setupView();
	}

	private void setupView() {
	}

	private void setupActionBar() {
		this.getActivityHelper().setActionBarTitle("BMI说明");
		this.getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * Any other clicked id falls through to default and is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			this.finish();
			break;
		default:
			break;

		}
	}

}
