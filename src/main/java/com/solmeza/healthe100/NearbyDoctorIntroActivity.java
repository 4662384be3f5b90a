package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 医生简介: a doctor's introduction. Callers pass "doctor" (a ServiceDoctor) and "privacyType",
 * or from the friend search "userId", "userType" and "remoteFlag".
 * For now it shows its title only.
 */
public class NearbyDoctorIntroActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("医生简介");
		setContentView(title);
	}
}
