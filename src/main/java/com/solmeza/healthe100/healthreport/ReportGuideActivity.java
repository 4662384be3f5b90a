/*
 * Menu screen with two entries: one opens the health report list and the other opens the physical
 * exam report. The action bar's left button closes the screen.
 */
package com.solmeza.healthe100.healthreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.phyExamRe.PhyExamReportActivity;

public class ReportGuideActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout healthLayout;
	private RelativeLayout phyexamLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.root_report_guide);
		setupRootLayout();
	}
	
	private void setupRootLayout(){
		setupActionBar();		
        setupView();
	}
	
	private void setupView(){
		healthLayout = (RelativeLayout) findViewById(R.id.Relativelayout01);
		phyexamLayout = (RelativeLayout) findViewById(R.id.Relativelayout02);
		// Both layouts share this activity as their click listener, and onClick tells them apart
		// by view id.
		healthLayout.setOnClickListener(this);
	    phyexamLayout.setOnClickListener(this);
	}
	
	private void setupActionBar(){
		getActivityHelper().setActionBarTitle("健康报告");
		getActivityHelper().setupActionLeftButton("返回", this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.Relativelayout01:
			// Starts the new screen on top without finishing this one, so pressing back returns to
			// this menu.
			Intent helthIntent = new Intent(ReportGuideActivity.this, HealthReportActivity.class);
			startActivity(helthIntent);
			break;
		case R.id.Relativelayout02:
			Intent phyexamIntent = new Intent(ReportGuideActivity.this, PhyExamReportActivity.class);
			startActivity(phyexamIntent);
			break;
		}
	}
}
