/*
 * Displays one uric acid reading handed over by the launching screen: the value, a reading text,
 * the measurement time and optional advice. onCreate restores these four strings from the intent
 * extras or from saved state, then setupView binds the views. It colours the value green or red by
 * the user's sex-specific range, places a labelled thumb on a disabled seek bar and a coloured
 * arrow on a vertical bar, and shows advice only when it has content. onSaveInstanceState stores
 * the same four strings, so the same reading reappears after recreation.
 */
package com.solmeza.healthe100;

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
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.view.MySeekbarUa;
import com.solmeza.healthe100.view.MyTextView2;
import com.solmeza.healthe100.utils.GlobalConstant;

public class UricDisplayActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView uaIfException;
	private String uric;
	private String readtext;
	private String measurementTime;
	private String propose;


	private TextView ua_text;
	private MyTextView2 ua_Read;
	private TextView ua_measurementTime;
	private MyTextView2 ua_diagResult;
	private RelativeLayout uricAnalysis;

	private SeekBar uricSeekBar1;
	private SeekBar uricSeekBar2;
	private SeekBar uricSeekBar3;

	private MySeekbarUa myVerticalSeekbar;

	/**
	 * Enlargement factor for the tip bitmap in drawText, so a 100×50 image becomes a 110×55 thumb.
	 */
	private static final double EXTRA_SCALE = 1.1;

	private TextView rightTopTextView;
	private TextView leftTopTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ua_display);
		// A fresh launch reads the four keys from the intent extras, so the launching intent must
		// carry an extras bundle; a recreated activity reads them back from what
		// onSaveInstanceState stored.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			uric = extras.getString("uric");
			readtext = extras.getString("readtext");
			measurementTime = extras.getString("measurementTime");
			propose = extras.getString("propose");

		} else {
			uric = savedInstanceState.getString("uric");
			readtext = savedInstanceState.getString("readtext");
			measurementTime = savedInstanceState.getString("measurementTime");
			propose = savedInstanceState.getString("propose");
		}
		setupRootLayout();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uric", uric);
		outState.putString("readtext", readtext);
		outState.putString("measurementTime", measurementTime);
		outState.putString("propose", propose);
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		ua_text = (TextView) findViewById(R.id.ua_text);
		ua_Read = (MyTextView2) findViewById(R.id.ua_Read);
		ua_measurementTime = (TextView) findViewById(R.id.ua_measurementTime);
		ua_diagResult = (MyTextView2) findViewById(R.id.ua_diagResult);
		LinearLayout proposeLayout=(LinearLayout)findViewById(R.id.ua_resultDisplay);
		

		ua_diagResult.setMovementMethod(ScrollingMovementMethod.getInstance());
		ua_Read.setMovementMethod(ScrollingMovementMethod.getInstance());
		uricAnalysis = (RelativeLayout) findViewById(R.id.UaAnalysis02);
		leftTopTextView = (TextView) uricAnalysis
				.findViewById(R.id.leftTopTextView);
		// These labels mark the ends of the normal band, matching the 14 and 42 breakpoints (value
		// ×100) used by SetBarUric and SetBar.
		leftTopTextView.setText("0.14mmol/L");
		rightTopTextView = (TextView) uricAnalysis
				.findViewById(R.id.rightTopTextView);
		rightTopTextView.setText("0.42mmol/L");

		uricSeekBar3 = (SeekBar) uricAnalysis
				.findViewById(R.id.heartMeasureSeekBar03);
		// The bars are disabled so the user cannot drag them; only code sets their progress.
		uricSeekBar3.setEnabled(false);
		uricSeekBar2 = (SeekBar) uricAnalysis
				.findViewById(R.id.heartMeasureSeekBar02);
		uricSeekBar2.setEnabled(false);
		uricSeekBar1 = (SeekBar) uricAnalysis
				.findViewById(R.id.heartMeasureSeekBar01);
		uricSeekBar1.setEnabled(false);

		uaIfException = (ImageView) findViewById(R.id.uaIfException);

		if (uric != null) {
			ua_text.setText(uric);
			// uric must be a decimal number string or parseFloat throws; scaling by 100 and
			// truncating turns "0.30" into 30 for SetBarUric.
			float xtbs = Float.parseFloat(uric);
			int xtbsLocation = (int) (xtbs * 100);
			uricSeekBar3.setThumb(drawText(String.format(
					getString(R.string.your_blooduric), uric)));
			uricSeekBar3.setMax(100);
			SetBarUric(xtbsLocation);
		}

		if (ua_Read != null)
			ua_Read.setText("    " + readtext);
		if (measurementTime != null)
			ua_measurementTime.setText(measurementTime);
		// Advice stays hidden unless it is non-empty and not the literal text "null".
		if (propose != null&&(!propose.equals(""))&&!propose.equals("null")) {
			proposeLayout.setVisibility(View.VISIBLE);
			ua_diagResult.setText("    " + propose);
		}
		
		myVerticalSeekbar = (MySeekbarUa) findViewById(R.id.uriccusvs);

		myVerticalSeekbar
				.setOnMyVerticalSeekbarChangeListener(new MySeekbarUa.OnMyVerticalSeekbarChangeListener() {
					@Override
					public void onProgressChanged(MySeekbarUa.MoveColor moveColor) {
						// Changes on the vertical bar are only logged.
						Log.i("TAG", moveColor.toString());
					}
				});

		if (uric != null)
			SetBar(uric);

		// Result code 101 reaches the caller whenever this screen finishes.
		setResult(101);
	}

	/**
	 * 绘制滑块上显示的文字，参数中文可能显示不全
	 */
	public Drawable drawText(String drawString) {
		// Decodes the tip image, stretches it by EXTRA_SCALE onto a new ARGB bitmap, then writes
		// drawString over it in white bold text.
		Bitmap photoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.analysis_tip);
		Bitmap icon = Bitmap.createBitmap(
				(int) (photoBitmap.getWidth() * EXTRA_SCALE),
				(int) (photoBitmap.getHeight() * EXTRA_SCALE),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		Paint photoPaint = new Paint();
		photoPaint.setDither(true);
		photoPaint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, photoBitmap.getWidth(),
				photoBitmap.getHeight());
		Rect dst = new Rect(0, 0, (int) (photoBitmap.getWidth() * EXTRA_SCALE),
				(int) (photoBitmap.getHeight() * EXTRA_SCALE));
		canvas.drawBitmap(photoBitmap, src, dst, photoPaint);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);// 设置画笔
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Text size and baseline scale with screen width relative to 480px: on a 720px-wide screen
		// rate is 1.5, giving 42px text with its baseline at y 78.
		float rate = screenWidth / 480f;
		textPaint.setTextSize(28 * rate);// 字体大小
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);// 采用默认粗体
		textPaint.setColor(Color.WHITE);// 采用的颜色
		canvas.drawText(drawString, 10f, 52 * rate, textPaint);// 在指定的x,y位置绘制文字
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return new BitmapDrawable(icon);
	}

	/**
	 * 尿酸
	 */
	private void SetBarUric(int uric) {
		// Green tick when the value ×100 lies in 15–42 for GENTLEMEN or 9–36 for BEAUTY; any other
		// value or sex gets the red exception icon. getSex is called on the logged-in user, so
		// that user must be present.
		if (((HEApplication.getInstance().getLoginRegistUserInfo()
				.getSex().equals(GlobalConstant.GENTLEMEN) && (uric >= 15 && uric <= 42)) || (HEApplication
				.getInstance().getLoginRegistUserInfo().getSex().equals(GlobalConstant.BEAUTY) && (uric >= 9 && uric <= 36)))) {
			uaIfException.setBackgroundResource(R.drawable.ifok);
			ua_text.setTextColor(getResources().getColor(
					R.color.history_color_green));
		} else {
			uaIfException.setBackgroundResource(R.drawable.ifexception);
			ua_text.setTextColor(getResources().getColor(
					R.color.history_color_red));
		}

		// Maps the value onto the 0–100 bar piecewise: below 14 onto 14–32, 14–42 onto 34–67,
		// 43–80 onto 67–87, and anything above 80 fixed at 85. Example with integer division: 30
		// gives 16*33/28 = 18, plus 34 is 52.
		if (uric < 14) {
			int i = ((uric) * 20 / 14) + 14;
			uricSeekBar3.setProgress(i);
		} else if (uric >= 14 && uric <= 42) {
			int i = ((uric - 14) * 33 / 28) + 34;
			uricSeekBar3.setProgress(i);
		} else if (uric > 80) {
			uricSeekBar3.setProgress(85);
		} else {
			int i = ((uric - 42) * 20 / 38) + 67;
			uricSeekBar3.setProgress(i);
		}

	}
	
	/**
	 * Places an arrow on the vertical bar: the yellow arrow below the low end, the plain arrow
	 * within the band, and the red arrow above it.
	 */
	private void SetBar(String uric) {
		float xt = Float.parseFloat(uric);
		int arrow1 = R.drawable.arrowred;
		int arrow2 = R.drawable.arrow;
		int arrow3 = R.drawable.arrowyellow;
		if (xt == 0.42 || xt == 0.42) {
			myVerticalSeekbar.setArr(67, arrow2);
		} else if (xt > 0.14 && xt < 0.42) {
			// Example: 0.30 gives (30-14)*37/28 = 21, so the arrow sits at 54.
			int i = ((int) (xt * 100) - 14) * 37 / 28;
			myVerticalSeekbar.setArr((i + 33), arrow2);
		} else if (xt > 0.42) {
			// Example: 0.50 gives (50-42)*30/20 = 12, so position 79; once i exceeds 30 the arrow
			// is pinned at 97.
			int i = ((int) (xt * 100) - 42) * 30 / 20;
			if (i > 30) {
				myVerticalSeekbar.setArr(97, arrow1);
			} else {
				myVerticalSeekbar.setArr((i + 67), arrow1);
			}
		} else if (xt == 0.14 || xt == 0.14) {
			myVerticalSeekbar.setArr(33, arrow3);
		} else if (xt < 0.14 && xt > 0) {
			// Example: 0.10 gives 10*33/14 = 23. Zero or negative readings match no branch and
			// leave the arrow unset.
			int i = ((int) (xt * 100)) * 33 / 14;
			myVerticalSeekbar.setArr(i, arrow3);
		}
	}


	private void setupActionBar() {
		// Passing this activity as the listener routes the back button to onClick.
		getActivityHelper().setActionBarTitle("尿酸");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back button closes the screen, which returns result 101 to the caller.
		case R.id.actionbar_left_btn:
			finish();
			break;

		default:
			break;
		}

	}

}
