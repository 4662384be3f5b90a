/*
 * Shows a retry screen that HeartEcgMeasureActivity opens when a measurement is cut short by a
 * fall-off event or a back key. The measure-again button and the action-bar back button both close
 * this activity, uncovering whatever lies beneath it.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.branemex.health.e100.R;

public class HeartEcgFailMenuActivity extends BaseActivity implements
		OnClickListener {
	
	private Button btnheartMeasure;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.root_heartfail_measure);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		

	}

	private void setupView() {
		
		btnheartMeasure = (Button)findViewById(R.id.btn_heartMeasure_again);
		// Both this button and the action-bar back button reach onClick, which finishes the
		// activity for either id.
		btnheartMeasure.setOnClickListener(this);
		
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("心电");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_left_btn:
			finish();
		case R.id.btn_heartMeasure_again:
			finish();
			break;
		}
	}

}
