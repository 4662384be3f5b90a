package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.branemex.health.e100.R;

public class SelectPopupWindow extends BaseActivity implements View.OnClickListener {

	private Button btn_source_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_popupwindow);
		this.setUpView();
	}

	private void setUpView() {
		btn_source_all = (Button) findViewById(R.id.btn_source_all);
		btn_source_all.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_source_all:
			Intent mIm = new Intent(this, NearbyDoctorActivity.class);
			startActivity(mIm);
			this.finish();
			break;

		default:
			break;
		}
	}

}
