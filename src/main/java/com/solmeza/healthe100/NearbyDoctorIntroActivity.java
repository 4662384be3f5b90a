package com.solmeza.healthe100;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.utils.StringHelper;

/**
 * 医生简介: a doctor's introduction. Callers pass "doctor" (a ServiceDoctor) and "privacyType",
 * or from the friend search "userId", "userType" and "remoteFlag" (then only the id is known).
 * The menu's 更多 (menu_doctor_intro) opens the dialler with the doctor's phone number.
 */
public class NearbyDoctorIntroActivity extends BaseActivity implements View.OnClickListener {

	private ServiceDoctor doctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nearby_doctor_intro);
		getActivityHelper().setActionBarTitle("医生简介");
		getActivityHelper().setupActionLeftButton("返回", this);
		doctor = (ServiceDoctor) getIntent().getSerializableExtra("doctor");
		if (doctor != null) {
			setText(R.id.tv_doctor_name, doctor.getRealName());
			setText(R.id.tv_doctor_rank, doctor.getRank());
			setText(R.id.tv_doctor_org, join(doctor.getOrgName(), doctor.getDeptName()));
			setText(R.id.tv_doctor_phone, doctor.getPhone());
			setText(R.id.tv_doctor_desc, doctor.getReDesc());
		} else {
			setText(R.id.tv_doctor_name, getIntent().getStringExtra("userId"));
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}

	private static String join(String a, String b) {
		if (!StringHelper.isText(a)) {
			return b;
		}
		return StringHelper.isText(b) ? a + " " + b : a;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_doctor_intro, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_plus && doctor != null && StringHelper.isText(doctor.getPhone())) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + doctor.getPhone())));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left_btn) {
			finish();
		}
	}
}
