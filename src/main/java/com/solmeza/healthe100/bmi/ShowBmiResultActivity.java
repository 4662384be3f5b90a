/*
 * Displays one stored BMI measurement passed in the launching intent under "record". onCreate
 * reads the record, inflates the layout, sets up the action bar and view references, and then
 * loadData fills in height, weight, time, an optional advice block and a verdict text. It also
 * rotates a gauge arrow to match the value. Four bands (below 18.5, 18.5 to 24, above 24 to 28,
 * above 28) each choose an arrow drawable, a message and a 65-degree arc of the gauge.
 */
package com.solmeza.healthe100.bmi;

import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.view.MyTextView2;

public class ShowBmiResultActivity extends BaseActivity implements
		View.OnClickListener {

	
	private LocalBmiRecord record;
	
	
	private ImageView iv_bmi_result;
	private TextView tv_bmi_height,tv_bmi_weight,tv_bmi_date;
	private LinearLayout ll_propose;
	private MyTextView2 tv_propose;
	private TextView tv_bmi_value;
	private MyTextView2 tv_bmi_result;
	private ImageView iv_bmi_arrow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present and must be a LocalBmiRecord, because loadData dereferences
		// record without a null check.
		record =(LocalBmiRecord)getIntent().getSerializableExtra("record");
		setContentView(R.layout.root_show_bmi_result);
		// This must run before loadData, which writes into the view fields looked up here.
		setupRootLayout();
		loadData();
	}


	private void setupRootLayout() {
		setupActionBar();
		
		
		setupView();
	}

	
	private void setupView(){
		iv_bmi_result = (ImageView)findViewById(R.id.iv_bmi_result);
		tv_bmi_height =(TextView)findViewById(R.id.tv_bmi_height);
		tv_bmi_weight =(TextView)findViewById(R.id.tv_bmi_weight);
		tv_bmi_date =(TextView)findViewById(R.id.tv_bmi_date);
		ll_propose =(LinearLayout)findViewById(R.id.ll_propose);
		tv_propose =(MyTextView2)findViewById(R.id.tv_propose);
		tv_bmi_value =(TextView)findViewById(R.id.tv_bmi_value);
		tv_bmi_result =(MyTextView2)findViewById(R.id.tv_bmi_result);
		
		iv_bmi_arrow =(ImageView)findViewById(R.id.iv_bmi_arrow);
		
		
		// Result code 101 is set as soon as the views are bound, so the caller receives it however
		// the screen is closed.
		this.setResult(101);
		
	}
	
	private void loadData(){
		// The BMI is stored as text, and a non-numeric value makes parseDouble throw
		// NumberFormatException.
		double fbmi =Double.parseDouble(record.getBmiValue());
		// The icon uses the same inclusive 18.5 to 24.0 bounds as the normal band below.
		if(fbmi>=18.5 &&fbmi<=24.0){
			iv_bmi_result.setBackgroundResource(R.drawable.ifok);
		}else{
			iv_bmi_result.setBackgroundResource(R.drawable.ifexception);
		}
		//设置身高，体重
		tv_bmi_height.setText("身高  "+record.getHeight()+"  CM");
		tv_bmi_weight.setText("体重  "+record.getWeight()+"  KG");
		
		//设置测量时间
		tv_bmi_date.setText(DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(record.getMeasurementTime())));
		
		if(StringHelper.isText(record.getPropose())){
			ll_propose.setVisibility(View.VISIBLE);
			tv_propose.setText("    "+record.getPropose());
		}else{
			ll_propose.setVisibility(View.GONE);
		}
		 
		tv_bmi_value.setText(String.valueOf(fbmi));
		
		// 指针旋转角度，每个区间占65度
		float f;
		
		if(fbmi<18.5){
			iv_bmi_arrow.setBackgroundResource(R.drawable.bmi_arrow);
			// Maps 0 to 18.5 onto -40 to 25 degrees, so BMI 9.25 gives -40 + 32.5 = -7.5.
			f= (float)(-40+65*(fbmi/18.5));
			tv_bmi_result.setText("    您本次检测BMI为"+fbmi
					+"。检测结果为您的体重在过轻范围，请及时与医生联系。");
		}else if(fbmi>=18.5 && fbmi<=24){
			iv_bmi_arrow.setBackgroundResource(R.drawable.bmi_arrow2);
			// Maps 18.5 to 24 onto 25 to 90 degrees, so BMI 21.25 gives 25 + 65 × 2.75 / 5.5 =
			// 57.5.
			f= (float)(25+65*((fbmi-18.5)/5.5));
			tv_bmi_result.setText("    您本次检测BMI为"+fbmi
					+"。检测结果为您的体重在正常范围，请继续保持。");
		}else if(fbmi>24 &&fbmi<=28){
			iv_bmi_arrow.setBackgroundResource(R.drawable.bmi_arrow3);
			// Maps 24 to 28 onto 90 to 155 degrees, so BMI 26 gives 90 + 32.5 = 122.5.
			f= (float)(90+65*((fbmi-24)/4.0));
			tv_bmi_result.setText("    您本次检测BMI为"+fbmi
					+"。检测结果为您的体重在过重范围，请及时与医生联系。");
		}else{
			iv_bmi_arrow.setBackgroundResource(R.drawable.bmi_arrow4);
			// Clamping stops the arrow at 220 degrees (28 gives 155, 50 gives 220). The message
			// below then reports 50, while tv_bmi_value already shows the unclamped figure.
			if(fbmi>50){
				fbmi=50;
			}
			f= (float)(155+65*((fbmi-28)/22.0));
			tv_bmi_result.setText("    您本次检测BMI为"+fbmi
					+"。检测结果为您的体重在肥胖范围，请及时与医生联系。");
		}

		// Rotates about the view's centre from 0 to f over one second, and setFillAfter keeps the
		// arrow at its final angle afterwards.
		RotateAnimation ra = new RotateAnimation(0,f,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setFillAfter(true);
		ra.setDuration(1000);
		iv_bmi_arrow.startAnimation(ra);
	}
	
	private void setupActionBar(){
		getActivityHelper().setActionBarTitle("BMI");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		}

	}

	
}
