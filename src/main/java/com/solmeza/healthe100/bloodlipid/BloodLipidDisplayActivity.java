/*
 * Displays one stored blood-lipid record passed in the Intent under "record": its date, an
 * abnormal or normal icon, four values read through getChol, getTrig, getHdl and getLdl, and
 * optional advice and diagnosis text. Each value is shown in red when it lies outside a fixed
 * range and in green when it lies inside. Each value is also placed on a disabled seekbar scaled
 * from 0 to 90, whose thumb is a generated bitmap carrying the value text. onCreate reads the
 * record, sets the layout, binds the views through setupRootLayout and then fills them through
 * setViewData. That order matters, because setViewData writes into fields that setupView assigns.
 */
package com.solmeza.healthe100.bloodlipid;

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
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.view.MyTextView2;

public class BloodLipidDisplayActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_date;

	private MyTextView2 tv_propose;

	private MyTextView2 tv_diagnosis;

	private LinearLayout ll_propose;

	private TextView tv_zongdanguchun;

	private TextView tv_ganyousanzhi;

	private TextView tv_gaomidu;

	private TextView tv_dimidu;
	
	private RelativeLayout seekbar_zongdanguchun;

	private SeekBar seekbar_zongdanguchun_1;

	private SeekBar seekbar_zongdanguchun_2;

	private SeekBar seekbar_zongdanguchun_3;

	private TextView leftTopTextView_zongdangucun;

	private TextView rightTopTextView_zongdanguchun;
	
	private RelativeLayout seekbar_ganyousanzhi;

	private SeekBar seekbar_ganyousanzhi_1;

	private SeekBar seekbar_ganyousanzhi_2;

	private SeekBar seekbar_ganyousanzhi_3;

	private TextView leftTopTextView_ganyousanzhi;

	private TextView rightTopTextView_ganyousanzhi;
	
	
	private RelativeLayout seekbar_gaomidu;

	private SeekBar seekbar_gaomidu_1;

	private SeekBar seekbar_gamidu_2;

	private SeekBar seekbar_gaomidu_3;

	private TextView leftTopTextView_gaomidu;

	private TextView rightTopTextView_gaomidu;
	
	private RelativeLayout seekbar_dimidu;

	private SeekBar seekbar_dimidu_1;

	private SeekBar seekbar_dimidu_2;

	private SeekBar seekbar_dimidu_3;

	private TextView leftTopTextView_dimidu;

	private TextView rightTopTextView_dimidu;

	private ImageView iv_bl_result;

	private LocalBloodLipid record;

	/**
	 * Factor by which the thumb bitmap is enlarged; for example, a 100x60 source image becomes a
	 * 110x66 thumb.
	 */
	private static final double EXTRA_SCALE = 1.1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView; setViewData dereferences it, so a missing "record" extra
		// ends in a NullPointerException there.
		record = (LocalBloodLipid) getIntent().getSerializableExtra("record");
		setContentView(R.layout.blood_lipid_display);
		setupRootLayout();
		setViewData();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	/**
	 * Each of the four seekbar containers includes the same child ids, so every child is looked up
	 * inside its own container rather than through the activity.
	 */
	private void setupView() {
		
		tv_propose = (MyTextView2) findViewById(R.id.tv_propose);
		tv_diagnosis = (MyTextView2) findViewById(R.id.tv_diagnosis);
		ll_propose = (LinearLayout) findViewById(R.id.ll_propose);
		
		seekbar_zongdanguchun = (RelativeLayout) findViewById(R.id.seekbar_zongdanguchun);
		seekbar_ganyousanzhi = (RelativeLayout) findViewById(R.id.seekbar_ganyousanzhi);
		seekbar_gaomidu = (RelativeLayout) findViewById(R.id.seekbar_gaomidu);
		seekbar_dimidu = (RelativeLayout) findViewById(R.id.seekbar_dimidu);

		iv_bl_result = (ImageView) findViewById(R.id.iv_bl_result);
		tv_zongdanguchun = (TextView) findViewById(R.id.tv_zongdanguchun);
		tv_ganyousanzhi = (TextView) findViewById(R.id.tv_ganyousanzhi);
		tv_gaomidu = (TextView) findViewById(R.id.tv_gaomidu);
		tv_dimidu = (TextView) findViewById(R.id.tv_dimidu);
		
		tv_date = (TextView) findViewById(R.id.tv_date);

		leftTopTextView_zongdangucun = (TextView) seekbar_zongdanguchun
				.findViewById(R.id.leftTopTextView);
		// These label strings repeat the thresholds hard-coded in setViewData and in the position
		// methods; a change to a range has to be made in all three places.
		leftTopTextView_zongdangucun.setText("3mmol/L");
		rightTopTextView_zongdanguchun = (TextView) seekbar_zongdanguchun
				.findViewById(R.id.rightTopTextView);
		rightTopTextView_zongdanguchun.setText("5.2mmol/L");
		seekbar_zongdanguchun_3 = (SeekBar) seekbar_zongdanguchun
				.findViewById(R.id.heartMeasureSeekBar03);
		// Disabled so the bar serves only as a display and the user cannot drag the thumb.
		seekbar_zongdanguchun_3.setEnabled(false);
		seekbar_zongdanguchun_2 = (SeekBar) seekbar_zongdanguchun
				.findViewById(R.id.heartMeasureSeekBar02);
		seekbar_zongdanguchun_2.setEnabled(false);
		seekbar_zongdanguchun_1 = (SeekBar) seekbar_zongdanguchun
				.findViewById(R.id.heartMeasureSeekBar01);
		seekbar_zongdanguchun_1.setEnabled(false);

		leftTopTextView_ganyousanzhi = (TextView) seekbar_ganyousanzhi
				.findViewById(R.id.leftTopTextView);
		leftTopTextView_ganyousanzhi.setText("0.4mmol/L");
		rightTopTextView_ganyousanzhi = (TextView) seekbar_ganyousanzhi
				.findViewById(R.id.rightTopTextView);
		rightTopTextView_ganyousanzhi.setText("2.3mmol/L");
		seekbar_ganyousanzhi_3 = (SeekBar) seekbar_ganyousanzhi
				.findViewById(R.id.heartMeasureSeekBar03);
		seekbar_ganyousanzhi_3.setEnabled(false);
		seekbar_ganyousanzhi_2 = (SeekBar) seekbar_ganyousanzhi
				.findViewById(R.id.heartMeasureSeekBar02);
		seekbar_ganyousanzhi_2.setEnabled(false);
		seekbar_ganyousanzhi_1 = (SeekBar) seekbar_ganyousanzhi
				.findViewById(R.id.heartMeasureSeekBar01);
		seekbar_ganyousanzhi_1.setEnabled(false);
		
		leftTopTextView_gaomidu = (TextView) seekbar_gaomidu
				.findViewById(R.id.leftTopTextView);
		leftTopTextView_gaomidu.setText("0.9mmol/L");
		rightTopTextView_gaomidu = (TextView) seekbar_gaomidu
				.findViewById(R.id.rightTopTextView);
		rightTopTextView_gaomidu.setText("1.91mmol/L");
		seekbar_gaomidu_3 = (SeekBar) seekbar_gaomidu
				.findViewById(R.id.heartMeasureSeekBar03);
		seekbar_gaomidu_3.setEnabled(false);
		seekbar_gamidu_2 = (SeekBar) seekbar_gaomidu
				.findViewById(R.id.heartMeasureSeekBar02);
		seekbar_gamidu_2.setEnabled(false);
		seekbar_gaomidu_1 = (SeekBar) seekbar_gaomidu
				.findViewById(R.id.heartMeasureSeekBar01);
		seekbar_gaomidu_1.setEnabled(false);
		
		leftTopTextView_dimidu = (TextView) seekbar_dimidu
				.findViewById(R.id.leftTopTextView);
		leftTopTextView_dimidu.setText("2.08mmol/L");
		rightTopTextView_dimidu = (TextView) seekbar_dimidu
				.findViewById(R.id.rightTopTextView);
		rightTopTextView_dimidu.setText("4.14mmol/L");
		seekbar_dimidu_3 = (SeekBar) seekbar_dimidu
				.findViewById(R.id.heartMeasureSeekBar03);
		seekbar_dimidu_3.setEnabled(false);
		seekbar_dimidu_2 = (SeekBar) seekbar_dimidu
				.findViewById(R.id.heartMeasureSeekBar02);
		seekbar_dimidu_2.setEnabled(false);
		seekbar_dimidu_1 = (SeekBar) seekbar_dimidu
				.findViewById(R.id.heartMeasureSeekBar01);
		seekbar_dimidu_1.setEnabled(false);
		
		
		// Sets result code 101, which the caller receives when this activity finishes.
		setResult(101);
		
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("血脂");
		// Passing this as the listener sends the left button's clicks to onClick, which handles
		// the actionbar_left_btn id.
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	private void setViewData() {
		// record.time must hold a whole number; parseLong throws NumberFormatException otherwise.
		tv_date.setText(DateTimeFormatter.formatAsSqlDateTime(Long
				.parseLong(record.time)));

		// Only the exact string "1" selects the abnormal icon; any other value, including null,
		// shows the normal icon.
		if ("1".equals(record.getIfException())) {
			iv_bl_result.setBackgroundResource(R.drawable.ifexception);
		} else {
			iv_bl_result.setBackgroundResource(R.drawable.ifok);
		}

		tv_zongdanguchun.setText(record.getChol());
		// Both bounds count as normal: 5.2 is green and 5.21 is red. parseDouble throws if the
		// string is null or not numeric.
		if (Double.parseDouble(record.getChol()) > 5.2 || Double.parseDouble(record.getChol()) < 3.0) {
			tv_zongdanguchun.setTextColor(getResources().getColor(
					R.color.history_color_red));
		} else {
			tv_zongdanguchun.setTextColor(getResources().getColor(
					R.color.history_color_green));
		}

		tv_ganyousanzhi.setText(record.getTrig());
		if (Double.parseDouble(record.getTrig()) > 2.3 || Double.parseDouble(record.getTrig()) < 0.4) {
			tv_ganyousanzhi.setTextColor(getResources().getColor(
					R.color.history_color_red));
		} else {
			tv_ganyousanzhi.setTextColor(getResources().getColor(
					R.color.history_color_green));
		}
		
		tv_gaomidu.setText(record.getHdl());
		if (Double.parseDouble(record.getHdl()) > 1.91 || Double.parseDouble(record.getHdl()) < 0.9) {
			tv_gaomidu.setTextColor(getResources().getColor(
					R.color.history_color_red));
		} else {
			tv_gaomidu.setTextColor(getResources().getColor(
					R.color.history_color_green));
		}
		
		tv_dimidu.setText(record.getLdl());
		if (Double.parseDouble(record.getLdl()) > 4.14 || Double.parseDouble(record.getLdl()) < 2.08) {
			tv_dimidu.setTextColor(getResources().getColor(
					R.color.history_color_red));
		} else {
			tv_dimidu.setTextColor(getResources().getColor(
					R.color.history_color_green));
		}
		
		// The advice block is made visible only when text exists; otherwise it keeps the
		// visibility set by the layout.
		if(StringHelper.isText(record.getPropose())){
			ll_propose.setVisibility(View.VISIBLE);
			// Four leading spaces indent the first line of the paragraph.
			tv_propose.setText("    " + record.getPropose());
		}
		tv_diagnosis.setText("    " + record.getDiagnosis());

		// These calls come last, because each one replaces the thumb and progress of its third
		// seekbar.
		setZongdanguchunPosition(Double.parseDouble(record.getChol()));
		setGanyousanzhiPosition(Double.parseDouble(record.getTrig()));
		setGaomiduPosition(Double.parseDouble(record.getHdl()));
		setdimiduPosition(Double.parseDouble(record.getLdl()));
	}

	/**
	 * Maps the value onto 0..90 in three 30-step segments: below 3.0, from 3.0 to 5.2, and above
	 * 5.2. For example, 4.1 gives 30 + 1.1*30/2.2 = 45. Values over 20 are capped, so the top
	 * segment ends at exactly 90. A negative value matches no branch and stays at 0. The int cast
	 * truncates the result.
	 */
	private void setZongdanguchunPosition(double zongdanguchun) {
		seekbar_zongdanguchun_3.setThumb(drawText(zongdanguchun + "mmol/L"));

		// 设置seekBar的最大值
		seekbar_zongdanguchun_3.setMax(90);
		double position = 0;
		if (zongdanguchun >= 0 && zongdanguchun < 3.0) {
			position = 30 * zongdanguchun / 3.0;
		} else if (zongdanguchun >= 3.0 && zongdanguchun <= 5.2) {
			position = 30 + (zongdanguchun - 3.0) * 30 / 2.2;
		} else if (zongdanguchun > 5.2) {
			if(zongdanguchun > 20){
				zongdanguchun = 20;
			}
			position = 60 + (zongdanguchun - 5.2) * 30/ 14.8;
		}
		seekbar_zongdanguchun_3.setProgress((int) position);
	}

	/**
	 * Same three-segment scale with bounds 0.4 and 2.3. For example, 1.35 gives 30 + 0.95*30/1.9 =
	 * 45, and 17.7 is the span from 2.3 up to the cap of 20.
	 */
	private void setGanyousanzhiPosition(double ganyousanzhi) {
		seekbar_ganyousanzhi_3.setThumb(drawText(ganyousanzhi + "mmol/L"));

		// 设置seekBar的最大值
		seekbar_ganyousanzhi_3.setMax(90);
		double position = 0;
		if (ganyousanzhi >= 0 && ganyousanzhi < 0.4) {
			position = 30 * ganyousanzhi / 0.4;
		} else if (ganyousanzhi >= 0.4 && ganyousanzhi <= 2.3) {
			position = 30 + (ganyousanzhi - 0.4) * 30 / 1.9;
		} else if (ganyousanzhi > 2.3) {
			if(ganyousanzhi > 20){
				ganyousanzhi = 20;
			}
			position = 60 + (ganyousanzhi - 2.3) * 30/ 17.7;
		}
		seekbar_ganyousanzhi_3.setProgress((int) position);
	}

	/**
	 * Same scale with bounds 0.9 and 1.91; 1.01 is the width of the normal range, and 18.09 is the
	 * span from 1.91 to the cap of 20.
	 */
	private void setGaomiduPosition(double gaomidu) {
		seekbar_gaomidu_3.setThumb(drawText(gaomidu + "mmol/L"));

		// 设置seekBar的最大值
		seekbar_gaomidu_3.setMax(90);
		double position = 0;
		if (gaomidu >= 0 && gaomidu < 0.9) {
			position = 30 * gaomidu / 0.9;
		} else if (gaomidu >= 0.9 && gaomidu <= 1.91) {
			position = 30 + (gaomidu - 0.9) * 30 / 1.01;
		} else if (gaomidu > 1.91) {
			if(gaomidu > 20){
				gaomidu = 20;
			}
			position = 60 + (gaomidu - 1.91) * 30/ 18.09;
		}
		seekbar_gaomidu_3.setProgress((int) position);
	}
	
	/**
	 * Same scale with bounds 2.08 and 4.14. Values under 1.5 are first raised to 1.5, so the
	 * lowest reachable progress is (int)(30*1.5/2.08) = 21; for example, an input of 1.0 lands on
	 * 21.
	 */
	private void setdimiduPosition(double dimidu) {
		seekbar_dimidu_3.setThumb(drawText(dimidu + "mmol/L"));

		// 设置seekBar的最大值
		seekbar_dimidu_3.setMax(90);
		double position = 0;
		if (dimidu >= 0 && dimidu < 2.08) {
			if(dimidu < 1.5){
				dimidu = 1.5;
			}
			position = 30 * dimidu / 2.08;
		} else if (dimidu >= 2.08 && dimidu <= 4.14) {
			position = 30 + (dimidu - 2.08) * 30 / 2.06;
		} else if (dimidu > 4.14) {
			if(dimidu > 20){
				dimidu = 20;
			}
			position = 60 + (dimidu - 4.14) * 30/ 15.86;
		}
		seekbar_dimidu_3.setProgress((int) position);
	}

	/**
	 * Builds a seekbar thumb: it draws the analysis_tip image stretched by EXTRA_SCALE onto a new
	 * ARGB_8888 bitmap, then writes the string over it in bold white. The image is decoded again
	 * on every call, and each of the four bars calls this once.
	 */
	public Drawable drawText(String drawString) {
		Bitmap photoBitmap = null;

		photoBitmap = BitmapFactory.decodeResource(getResources(),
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
		// 按放大后的尺寸绘制底图
		canvas.drawBitmap(photoBitmap, src, dst, photoPaint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Text size and baseline scale with screen width relative to 480 px; on a 720-px-wide
		// screen the rate is 1.5, giving a 42 px font on a baseline at 82.5. The x offset of 10 is
		// not scaled.
		float rate = screenWidth / 480.0F;
		textPaint.setTextSize(28 * rate);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD); // 采用默认粗体
		textPaint.setColor(Color.WHITE);
		canvas.drawText(drawString, 10, 55 * rate, textPaint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		Drawable finalDrawable = new BitmapDrawable(iconBitmap);

		return finalDrawable;
	}

	@Override
	public void onClick(View v) {
		// Only the action-bar left button is handled, and it closes the screen; the result code
		// set in setupView goes back to the caller.
		switch (v.getId()) {
			case R.id.actionbar_left_btn: {
				finish();
				break;
			}
		default:
			break;
		}
	}

}
