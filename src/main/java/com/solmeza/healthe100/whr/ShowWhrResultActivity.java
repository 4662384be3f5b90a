/*
 * Shows a single WHR measurement passed in the "record" extra. onCreate reads the record, inflates
 * the layout, binds the views, and then loadData fills them. loadData picks a normal range by the
 * logged-in user's sex, sets an ok or exception icon and a dial image, and writes the waist, hip,
 * date, optional advice and a verdict. It then rotates an arrow over the dial to an angle computed
 * from the value. The action bar's left button finishes the activity.
 */
package com.solmeza.healthe100.whr;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.view.MyTextView2;

public class ShowWhrResultActivity extends BaseActivity implements
		OnClickListener {
	private LocalWhrRecord record;
	private ImageView iv_whr_result;
	private TextView tv_waist, tv_hip, tv_whr_date, tv_whr_value;
	private MyTextView2 tv_whr_result, tv_propose;
	private LinearLayout ll_propose;
	private ImageView iv_whr_arrow, iv_biaopan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The record is read before setContentView. loadData dereferences it, so a launch without
		// this extra fails with a NullPointerException.
		record = (LocalWhrRecord) getIntent().getSerializableExtra("record");
		setContentView(R.layout.root_show_whr_result);
		setupRootLayout();
		loadData();
	}

	private void setupRootLayout() {

		setupActionBar();
		setupView();
	}

	private void setupView() {
		iv_whr_result = (ImageView) findViewById(R.id.iv_whr_result);
		tv_waist = (TextView) findViewById(R.id.tv_waist);
		tv_hip = (TextView) findViewById(R.id.tv_hip);
		tv_whr_date = (TextView) findViewById(R.id.tv_whr_date);
		ll_propose = (LinearLayout) findViewById(R.id.ll_propose);
		tv_propose = (MyTextView2) findViewById(R.id.tv_propose);
		tv_whr_value = (TextView) findViewById(R.id.tv_whr_value);
		tv_whr_result = (MyTextView2) findViewById(R.id.tv_whr_result);
		iv_whr_arrow = (ImageView) findViewById(R.id.iv_whr_arrow);
		iv_biaopan = (ImageView) findViewById(R.id.iv_biaopan);
		// Result code 101 is set as soon as the views are bound, so the caller receives it however
		// this screen finishes, including through the system back key.
		setResult(101);
	}

	private void loadData() {
		double value = Double.parseDouble(record.getWhrValue());
		RegistUserInfo user = HEApplication.getInstance().getLoginRegistUserInfo();
		// With no logged-in user, sex stays null, and every sex check below then takes the female
		// range.
		String sex = user == null ? null : user.sex;
		// Both bounds are inclusive, so a male value of exactly 0.85 or 0.9 counts as normal.
		if (GlobalConstant.GENTLEMEN.equals(sex)) {
			if (value >= 0.85 && value <= 0.9) {
				iv_whr_result.setBackgroundResource(R.drawable.ifok);
			} else {
				iv_whr_result.setBackgroundResource(R.drawable.ifexception);
			}
			iv_biaopan.setBackgroundResource(R.drawable.biaopan_whr_male);
		} else {
			if (value >= 0.75 && value <= 0.8) {
				iv_whr_result.setBackgroundResource(R.drawable.ifok);
			} else {
				iv_whr_result.setBackgroundResource(R.drawable.ifexception);
			}
			iv_biaopan.setBackgroundResource(R.drawable.biaopan_whr_female);
		}

		// Waist and hip are shown exactly as stored, with no numeric formatting, between a Chinese
		// label and a centimeter suffix.
		tv_waist.setText("腰围  " + record.getWaist() + "  CM");
		tv_hip.setText("臀围  " + record.getHip() + "  CM");
		tv_whr_date.setText(DateTimeFormatter.formatAsSqlDateTime(Long
				.parseLong(record.getMeasurementTime())));
		// The advice row appears only when propose has text. The four leading spaces indent it the
		// same way as the verdict text.
		if (StringHelper.isText(record.getPropose())) {
			ll_propose.setVisibility(View.VISIBLE);
			tv_propose.setText("    " + record.getPropose());
		} else {
			ll_propose.setVisibility(View.GONE);

		}
		tv_whr_value.setText(String.valueOf(value));
		// degress is the arrow's end angle, and each band maps linearly onto its own arc of the
		// dial. For a male value below range, 0.425 gives -40 + 87 × 0.5 = 3.5 degrees, and the
		// band reaches 47 at 0.85. The normal band runs from 47 at 0.85 to 47 + 86 = 133 at 0.9.
		// Above range, the angle starts at 133 and reaches 220 at a value of 10.
		float degress = 0;
		if (GlobalConstant.GENTLEMEN.equals(sex)) {
			// 男
			if (value < 0.85) {

				iv_whr_arrow.setBackgroundResource(R.drawable.bmi_arrow);

				degress = (float) (-40 + 0.87 * 100 * (value / 0.85));
				String analyze = "    您本次检测WHR为" + value
						+ "。正常范围是0.85-0.9，检测结果比正常范围低，请及时与医生联系。";
				tv_whr_result.setText(analyze);
			} else if (value >= 0.85 && value <= 0.9) {

				iv_whr_arrow.setBackgroundResource(R.drawable.bmi_arrow2);
				degress = (float) (47 + 0.86 * 100 * (value - 0.85) / (0.9 - 0.85));
				String analyze = "    您本次检测WHR为" + value
						+ "。正常范围是0.85-0.9，检测结果在正常范围内，请继续保持。";
				tv_whr_result.setText(analyze);
			} else {

				iv_whr_arrow.setBackgroundResource(R.drawable.bmi_arrow4);

				degress = (float) (133 + 0.87 * 100 * (value - 0.9) / 9.1);
				String analyze = "    您本次检测WHR为" + value
						+ "。正常范围是0.85-0.9，检测结果比正常范围高，请及时与医生联系。";
				tv_whr_result.setText(analyze);
			}
		} else {
			// 女
			if (value < 0.75) {

				iv_whr_arrow.setBackgroundResource(R.drawable.bmi_arrow);

				degress = (float) (-40 + 0.87 * 100 * (value / 0.75));
				String analyze = "    您本次检测WHR为" + value
						+ "。正常范围是0.75-0.8，检测结果比正常范围低，请及时与医生联系。";
				tv_whr_result.setText(analyze);
			} else if (value >= 0.75 && value <= 0.8) {

				iv_whr_arrow.setBackgroundResource(R.drawable.bmi_arrow2);
				degress = (float) (47 + 0.86 * 100 * (value - 0.75) / (0.8 - 0.75));
				String analyze = "    您本次检测WHR为" + value
						+ "。正常范围是0.75-0.8，检测结果在正常范围内，请继续保持。";
				tv_whr_result.setText(analyze);
			} else {

				iv_whr_arrow.setBackgroundResource(R.drawable.bmi_arrow4);

				degress = (float) (133 + 0.87 * 100 * (value - 0.8) / 9.2);
				String analyze = "    您本次检测WHR为" + value
						+ "。正常范围是0.75-0.8，检测结果比正常范围高，请及时与医生联系。";
				tv_whr_result.setText(analyze);
			}
		}
		// The rotation pivots on the arrow's own center. setFillAfter keeps the arrow at the final
		// angle after the one-second animation instead of letting it snap back to 0.
		RotateAnimation rotateAnimation = new RotateAnimation(0, degress,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(1000);
		iv_whr_arrow.startAnimation(rotateAnimation);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("WHR");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * Only the action bar's left button, registered in setupActionBar with this listener, is
	 * handled here; other ids are ignored.
	 */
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
