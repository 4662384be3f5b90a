/*
 * Presents the recharge screen. Its submit control opens RedbagPayDemoActivity and closes this
 * screen, while the back button or back key simply closes it.
 */
package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;

/**
 * 红包充值
 */

public class RedbagChargeActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "RedbagChargeActivity";

	private ImageView rechStyleTV;
	private TextView rechargeTV;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_recharge);
		initView();
		initData();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.Button01);
		// The image view is looked up but given no listener, so only the back button and the
		// submit text respond to taps.
		rechStyleTV = (ImageView) findViewById(R.id.ImageView01);
		rechargeTV = (TextView) findViewById(R.id.TextView04);

		backButton.setOnClickListener(this);
		rechargeTV.setOnClickListener(this);
	}

	private void initData() {
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:// 返回上一页
			doWithBack();
			break;
		case R.id.TextView04://提交
		{
			Intent intent=new Intent(RedbagChargeActivity.this, RedbagPayDemoActivity.class);
			startActivity(intent);
			// Finishing right after starting the pay screen removes this one from the back stack.
			// Returning from payment then skips this screen.
			finish();
		}
			break;
		default:
			break;
		}
	}
	
	// 关闭之后的处理
	private void doWithBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		doWithBack();
	}
}
