/*
 * Steps through a fixed sequence of example report images, showing an explanation text for each
 * and placing a "next" button over the image. onCreate must run init before setupRootLayout, and
 * setupRootLayout before changePosition, because changePosition writes to the views found in
 * setupView and reads the margins computed in init. Each click on the next button advances
 * position by one. The last image hides the button, which ends the sequence.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;

public class LearnToSeeReportActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_ltsr;
	private TextView tv_ltsr;
	private LinearLayout ll_ltsr_next;
	private Button bt_ltsr_next;

	/**
	 * 图片资源
	 */
	private int[] ltsr_imgIds = { R.drawable.schoolreport_1,
			R.drawable.schoolreport_2, R.drawable.schoolreport_3,
			R.drawable.schoolreport_3_1, R.drawable.schoolreport_3_2,
			R.drawable.schoolreport_3_3, R.drawable.schoolreport_3_4,
			R.drawable.schoolreport_3_5, R.drawable.schoolreport_3_6,
			R.drawable.schoolreport_4, R.drawable.schoolreport_5,
			R.drawable.schoolreport };
	/**
	 * Index of the page shown, from 0 to ltsr_imgIds.length - 1 (11); on every page except the
	 * last it also indexes ltsr_names and topMargin.
	 */
	private int position;

	/**
	 * 检测说明
	 */
	private String[] ltsr_names;
	/**
	 * One top margin for each page that still shows the button: 11 entries, for the 12 images
	 * minus the last.
	 */
	private int[] topMargin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_schoolreport);
		init();
		setupRootLayout();
		changePosition(position);
	}

	private void init() {
		position = 0;
		ltsr_names = getResources().getStringArray(
				R.array.gene_learn_to_see_report);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Margins are fractions of the screen height, so the button sits at the same relative spot
		// on any display; for a screen 1920 pixels tall, page 0 gets 1920 / 5 = 384 and pages 2 to
		// 8 get 1920 * 11 / 20 = 1056.
		topMargin = new int[11];
		topMargin[0] = height / 5;
		topMargin[1] = height / 3;
		topMargin[2] = height * 11 / 20;
		topMargin[3] = height * 11 / 20;
		topMargin[4] = height * 11 / 20;
		topMargin[5] = height * 11 / 20;
		topMargin[6] = height * 11 / 20;
		topMargin[7] = height * 11 / 20;
		topMargin[8] = height * 11 / 20;
		topMargin[9] = height / 7;
		topMargin[10] = height / 3;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		iv_ltsr = (ImageView) findViewById(R.id.iv_ltsr);
		tv_ltsr = (TextView) findViewById(R.id.tv_ltsr);
		// Lets long explanations scroll inside the TextView itself; changePosition resets that
		// scroll on each page so a new text starts at its top.
		tv_ltsr.setMovementMethod(ScrollingMovementMethod.getInstance());
		ll_ltsr_next = (LinearLayout) findViewById(R.id.ll_ltsr_next);
		bt_ltsr_next = (Button) findViewById(R.id.bt_ltsr_next);
		bt_ltsr_next.setOnClickListener(this);

	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("检测项目举例说明");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.bt_ltsr_next:
			position++;
			changePosition(position);
			break;
		}
	}

	private void changePosition(int position2) {
		// On every page but the last, the text, scroll and button position change; on the last
		// index (11) the button is hidden, so no further click can push position past the ends of
		// the arrays.
		if (position2 != ltsr_imgIds.length - 1) {
			tv_ltsr.setText(ltsr_names[position2]);
			tv_ltsr.scrollTo(0, 0);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_ltsr_next
					.getLayoutParams();
			// The params object is changed and then set back on the view so the parent FrameLayout
			// lays the button out again at the new margin.
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			layoutParams.topMargin = topMargin[position2];
			ll_ltsr_next.setLayoutParams(layoutParams);
		} else {
			ll_ltsr_next.setVisibility(View.GONE);
		}
		iv_ltsr.setBackgroundResource(ltsr_imgIds[position2]);
	}

}
