/*
 * Shows one blood oxygen record passed in the launching intent: SpO2 and pulse values coloured by
 * range, an ok or exception icon, diagnosis text, optional proposal text, and a read-only seek bar
 * whose thumb is a bitmap labelled with the SpO2 percentage. onCreate reads the record before any
 * view work, setupView then places the bar, and setViewData fills the texts. Every range check
 * parses the record's string fields with Double.parseDouble, so a null or non-numeric value
 * throws.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalBloodOxygen;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.view.MyTextView2;

/**
 * 诊断结果页面
 */
public class X100BloodOxygenDisplayActivity extends BaseActivity implements
		View.OnClickListener {

	/** 值  */
	private TextView tv_bp_gaoya, tv_bp_diya;
	/** 日期  */
	private TextView tv_bp_date;
	/** 测量结果是否正常 */
	private ImageView iv_bp_result;
	/** 诊断建议  */
	private MyTextView2 tv_bp_diagnosis, tv_bp_propose;
	/** 进度条布局  */
	private RelativeLayout seekbar_bp_gaoya;
	
	private LinearLayout ll_bp_propose;
	/**
	 * Both bars come from inside seekbar_bp_gaoya; only heartMeasureSeekBar03 gets a thumb and
	 * progress, while heartMeasureSeekBar02 is only disabled.
	 */
	private SeekBar seekbar_bp_gaoya_2, seekbar_bp_gaoya_3;

	
	/** 分析结果   */
	private LocalBloodOxygen record;
	/**
	 * Growth factor for the thumb bitmap in drawText, applied to width and height alike; a 100x40
	 * tip image becomes a 110x44 bitmap.
	 */
	private static final double EXTRA_SCALE = 1.1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "record" extra must be present, because setupView and setViewData dereference it
		// with no null check.
		record = (LocalBloodOxygen) getIntent().getSerializableExtra("record");// 得到测量后的数据对象
		setContentView(R.layout.x100_blood_oxygen_display);
		setRootLayout();
		setViewData();
	}

	private void setRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("血氧");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * 初始化view
	 */
	private void setupView() {
		iv_bp_result = (ImageView) findViewById(R.id.iv_bp_result);

		tv_bp_gaoya = (TextView) findViewById(R.id.tv_bp_gaoya);
		tv_bp_diya = (TextView) findViewById(R.id.tv_bp_diya);
		tv_bp_date = (TextView) findViewById(R.id.tv_bp_date);
		ll_bp_propose = (LinearLayout) findViewById(R.id.ll_bp_propose);
		tv_bp_propose = (MyTextView2) findViewById(R.id.tv_bp_propose);
		tv_bp_diagnosis = (MyTextView2) findViewById(R.id.tv_bp_diagnosis);

		seekbar_bp_gaoya = (RelativeLayout) findViewById(R.id.seekbar_bp_gaoya);
		seekbar_bp_gaoya_3 = (SeekBar) seekbar_bp_gaoya
				.findViewById(R.id.heartMeasureSeekBar03);
		// Disabled so the user cannot drag the bar; the position only reflects the measured value.
		seekbar_bp_gaoya_3.setEnabled(false);
		seekbar_bp_gaoya_2 = (SeekBar) seekbar_bp_gaoya
				.findViewById(R.id.heartMeasureSeekBar02);
		seekbar_bp_gaoya_2.setEnabled(false);

		setGaoyaSeekbarTextAndPosition(Double.parseDouble(record.getSpo2()));
		// Result code 101 is set on every display, whatever the record holds.
		setResult(101);
	}

	/**
	 * 给view赋值
	 */
	private void setViewData() {
		// The overall result is ok only when SpO2 is at least 95 and pulse is within 60 to 100
		// inclusive; SpO2 96 with pulse 101 shows the exception icon.
		if (Double.parseDouble(record.getSpo2()) >= 95
				&& Double.parseDouble(record.getPr()) >= 60
				&& Double.parseDouble(record.getPr()) <= 100) {
			iv_bp_result.setBackgroundResource(R.drawable.ifok);
		} else {
			iv_bp_result.setBackgroundResource(R.drawable.ifexception);
		}
		tv_bp_gaoya.setText(record.getSpo2());
		tv_bp_diya.setText(record.getPr());
		// The date view is filled from the record id string.
		tv_bp_date.setText(record.getId());

		// Each value is coloured on its own, so one can be green while the icon above still shows
		// the exception state.
		if (Double.parseDouble(record.getSpo2()) >= 95) {
			tv_bp_gaoya.setTextColor(this.getResources().getColor(R.color.history_color_green));
		} else {
			tv_bp_gaoya.setTextColor(this.getResources().getColor(R.color.history_color_red));
		}

		if (Double.parseDouble(record.getPr()) >= 60
				&& Double.parseDouble(record.getPr()) <= 100) {
			tv_bp_diya.setTextColor(this.getResources().getColor(R.color.history_color_green));
		} else {
			tv_bp_diya.setTextColor(this.getResources().getColor(R.color.history_color_red));
		}

		// The proposal block is hidden when StringHelper.isText rejects the text; the diagnosis is
		// always set.
		if (!StringHelper.isText(record.getPropose())) {
			ll_bp_propose.setVisibility(View.GONE);
		} else {
			ll_bp_propose.setVisibility(View.VISIBLE);
			// The four leading spaces indent the first line of the paragraph.
			tv_bp_propose.setText("    " + record.getPropose());
		}
		tv_bp_diagnosis.setText("    " + record.getDiagnosis());
	}

	/**
	 * 血氧设置进度
	 */
	private void setGaoyaSeekbarTextAndPosition(double gaoya) {
		// The label drops the fraction, so 97.6 is shown as "97%".
		seekbar_bp_gaoya_3.setThumb(drawText(String.valueOf((int) gaoya) + "%"));
		seekbar_bp_gaoya_3.setMax(90);
		double position;
		// Below 95 the value scales onto 0 to 60 (90 gives 56.8, set as 56); from 95 up to below
		// 98 it is 60 plus (value - 95) / 5 * 30 (96 gives 66, 97.9 gives 77.4, set as 77); 98 and
		// above is fixed at 78, all on a bar with max 90.
		if (gaoya < 95)
			position = (gaoya / 95.0) * 60.0;
		else if (gaoya < 98)
			position = 60 + ((gaoya - 95.0) / 5.0) * 30.0;
		else
			position = 78.0;

		seekbar_bp_gaoya_3.setProgress((int) position);
	}

	/**
	 * 在标签图上写字
	 */
	public Drawable drawText(String drawString) {
		// Builds the thumb: the analysis_tip image is drawn stretched into a bitmap EXTRA_SCALE
		// times its size, then the text is drawn over it in white bold.
		Bitmap photoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.analysis_tip);
		Bitmap iconBitmap = Bitmap.createBitmap(
				(int) (photoBitmap.getWidth() * EXTRA_SCALE),
				(int) (photoBitmap.getHeight() * EXTRA_SCALE),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(iconBitmap);
		Paint photoPaint = new Paint();
		photoPaint.setDither(true);
		photoPaint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, photoBitmap.getWidth(),
				photoBitmap.getHeight());
		Rect dst = new Rect(0, 0, (int) (photoBitmap.getWidth() * EXTRA_SCALE),
				(int) (photoBitmap.getHeight() * EXTRA_SCALE));
		canvas.drawBitmap(photoBitmap, src, dst, photoPaint);
		Paint textPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		// 获取屏幕的高宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Text size and baseline scale with screen width against 480 px: on a 1080 px wide screen
		// s is 2.25, giving size 63 and baseline y 123.75, while x stays at 10 px.
		float s = screenWidth / 480.0f;
		textPaint.setTextSize((float) (28 * s));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.WHITE);
		canvas.drawText(drawString, 10, (float) (55 * s), textPaint);
		// The save is restored at once, so no canvas state carries over; the pixels are already in
		// iconBitmap.
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return new BitmapDrawable(iconBitmap);
	}

	/**
	 * OnClick事件
	 */
	@Override
	public void onClick(View v) {
		// Only the action bar back button is handled; it closes the page.
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}
}
